/*
 * Stand-in for the app's account server, part of AppServer: the users (phone, password, nickname,
 * the IMEI they registered from) and the phones that passed verification, kept in memory. Each
 * method answers the JSON the app reads back.
 */
package com.oblemex.stub;

import java.util.HashMap;
import java.util.Map;

public class Accounts {
	private static class User {
		String password;
		String nickname;
		String imei;
	}

	private final Map<String, User> users = new HashMap<String, User>();
	/** Per IMEI: the device name it first reported, and how many times it asked. */
	private final Map<String, String> devices = new HashMap<String, String>();
	private final Map<String, Integer> used = new HashMap<String, Integer>();

	public synchronized String login(String phone, String password) {
		return user(phone, password) == null ? AppServer.json("res", "0", "err", "手机号或密码错误") : AppServer.json("res", "1");
	}

	public synchronized String register(String phone, String password, String imei) {
		if (empty(phone) || empty(password)) {
			return AppServer.json("res", "0", "err", "请输入手机号和密码");
		}
		if (users.containsKey(phone)) {
			return AppServer.json("res", "0", "err", "该手机号已注册");
		}
		User user = new User();
		user.password = password;
		user.imei = imei;
		users.put(phone, user);
		return AppServer.json("res", "1");
	}

	public synchronized String updatePassword(String phone, String password) {
		User user = phone == null ? null : users.get(phone);
		if (user == null || empty(password)) {
			return AppServer.json("res", "0", "err", "该手机号未注册");
		}
		user.password = password;
		return AppServer.json("res", "1");
	}

	public synchronized String nickname(String phone, String password, String nickname) {
		User user = user(phone, password);
		if (user == null || empty(nickname)) {
			return AppServer.json("ret", "0");
		}
		user.nickname = nickname.trim();
		return AppServer.json("ret", "1");
	}

	public synchronized String nicknameOf(String phone) {
		User user = users.get(phone);
		return user == null ? null : user.nickname;
	}

	/** The user's head image address and name (the nickname, else the phone number). */
	public synchronized String personInfo(String phone, String password, String headimg) {
		User user = user(phone, password);
		if (user == null) {
			return AppServer.json("ret", "0");
		}
		return AppServer.json("ret", "1", "headimg", headimg, "uname", user.nickname != null ? user.nickname : phone);
	}

	/** How often this IMEI asked, the phone number registered from it ("" if none), and its device name. */
	public synchronized String phoneInfo(String imei, String device) {
		if (!devices.containsKey(imei) && device != null) {
			devices.put(imei, device);
		}
		used.merge(imei, 1, Integer::sum);
		String phone = "";
		for (Map.Entry<String, User> e : users.entrySet()) {
			if (imei.equals(e.getValue().imei)) {
				phone = e.getKey();
			}
		}
		String name = devices.get(imei);
		return AppServer.json("used", used.get(imei), "phone", phone, "device", name == null ? "" : name);
	}

	private User user(String phone, String password) {
		User user = phone == null ? null : users.get(phone);
		return user != null && user.password.equals(password) ? user : null;
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}
}
