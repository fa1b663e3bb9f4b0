package com.oblemex.mark.Listener;

/**
 * Callbacks that keep a per-download selection keyed by download id.
 */
public interface DownloadSelectListener {

    /**
     * 选择下载事项
     * @param downloadId
     * @param selected
     */
    void onDownloadSelectionChanged(long downloadId, boolean selected);

    /**
     * 事项是否被选中
     * @param downloadId
     * @return
     */
    boolean isDownloadSelected(long downloadId);
}
