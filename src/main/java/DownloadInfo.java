/** One download: where it comes from, where it goes, and how far it got. */
public final class DownloadInfo {
    String url;
    String fileName = "";
    String savePath = "";
    String referer = "";
    int totalBytes;
    int downloadedBytes;
    boolean finished;
    boolean resumable;
    String status;
}
