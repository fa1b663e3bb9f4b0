/*
 * Holds one storage volume's total, free, used and block sizes, plus a root flag, progress value,
 * boot file path and save status. equals and hashCode compare only the four sizes, and compareTo
 * orders volumes by free space, largest first.
 */
package com.oblemex.mark.bean;

public class SDInfo implements Comparable<SDInfo>{
	private long totalSize; /* 总大小 */

    private long freeSize; /* 空闲区域大小 */

    private long busySize; /* 占用空间大小 */

    private long blockSize; /*分区块大小*/
    
    private boolean isRoot;
    private int progress;
    private String BootFilePath;
    private boolean saveStatus;
    
	public boolean isRoot() {
		return isRoot;
	}

	public void setRoot(boolean isRoot) {
		this.isRoot = isRoot;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public long getFreeSize() {
		return freeSize;
	}

	public void setFreeSize(long freeSize) {
		this.freeSize = freeSize;
	}

	public long getBusySize() {
		return busySize;
	}

	public void setBusySize(long busySize) {
		this.busySize = busySize;
	}

	public long getBlockSize() {
		return blockSize;
	}

	public void setBlockSize(long blockSize) {
		this.blockSize = blockSize;
	}

	public String getBootFilePath() {
		return BootFilePath;
	}

	public void setBootFilePath(String bootFilePath) {
		BootFilePath = bootFilePath;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public boolean isSaveStatus() {
		return saveStatus;
	}

	public void setSaveStatus(boolean saveStatus) {
		this.saveStatus = saveStatus;
	}

	/**
	 * Each long is folded to an int by XOR-ing its upper and lower 32 bits, and only the four
	 * fields that equals checks take part.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (blockSize ^ (blockSize >>> 32));
		result = prime * result + (int) (busySize ^ (busySize >>> 32));
		result = prime * result + (int) (freeSize ^ (freeSize >>> 32));
		result = prime * result + (int) (totalSize ^ (totalSize >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SDInfo other = (SDInfo) obj;
		if (blockSize != other.blockSize)
			return false;
		if (busySize != other.busySize)
			return false;
		if (freeSize != other.freeSize)
			return false;
		if (totalSize != other.totalSize)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "SDInfo [totalSize=" + totalSize + ", freeSize=" + freeSize
				+ ", busySize=" + busySize + ", blockSize=" + blockSize + "]";
	}

	/**
	 * Returns -1 when this volume has more free space, so a sort puts the largest free space
	 * first; for example, 500 against 200 gives -1. Two volumes with equal free space compare as 0
	 * even when equals is false.
	 */
	@Override
	public int compareTo(SDInfo b) {
		return getFreeSize()>b.getFreeSize()?-1:(getFreeSize()==b.getFreeSize()?0:1);
	}
    
	
}
