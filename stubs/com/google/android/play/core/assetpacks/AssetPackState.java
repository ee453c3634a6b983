// Stand-in for Play Core's AssetPackState (Play Core is not served here): one pack's status and
// download progress as the Play Store's asset delivery service reports it.
package com.google.android.play.core.assetpacks;

public class AssetPackState
{
    private final String name;
    private final int status;
    private final int errorCode;
    private final long bytesDownloaded;
    private final long totalBytesToDownload;

    /**
     * A public constructor here, whereas Play Core's AssetPackState is abstract.
     */
    public AssetPackState(String name, int status, int errorCode, long bytesDownloaded, long totalBytesToDownload)
    {
        this.name = name;
        this.status = status;
        this.errorCode = errorCode;
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytesToDownload = totalBytesToDownload;
    }

    public String name()
    {
        return name;
    }

    public int status()
    {
        return status;
    }

    public int errorCode()
    {
        return errorCode;
    }

    public long bytesDownloaded()
    {
        return bytesDownloaded;
    }

    public long totalBytesToDownload()
    {
        return totalBytesToDownload;
    }
}
