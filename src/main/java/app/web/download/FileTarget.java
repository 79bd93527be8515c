/*
 * Reserves local files for a download of one URL. getTargetFile creates a name that did not exist
 * yet, adding -1, -2 and so on before the extension, and getTempFile creates a temporary file in
 * the same directory. Both results are cached, so later calls return the same files. Cookies for
 * the URL come from the WebView cookie store.
 */
package app.web.download;

import android.webkit.CookieManager;

import java.io.File;
import java.io.IOException;

public class FileTarget implements DownloadTarget {
    private File file;
    private File target;
    private File tempFile;
    private String url;
    private String userAgent;
    private boolean cookieEnabled = true;
    private boolean useTemp;

    public FileTarget(String url, File file) {
        this(url, file, true);
    }

    public FileTarget(String url, File file, boolean useTemp) {
        this.url = url;
        this.file = file;
        this.useTemp = useTemp;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public String getUserAgent() {
        return this.userAgent;
    }

    @Override
    public String getCookie() {
        return isCookieEnabled() ? CookieManager.getInstance().getCookie(getUrl()) : null;
    }

    /**
     * Returns target itself when createNewFile makes it, otherwise the first free name-N.ext for N
     * from 1 to 100000, or null when all exist. clip.mp4 becomes clip-1.mp4, while a leading dot
     * counts as no extension, so .nomedia becomes .nomedia-1.
     */
    private File uniqueFile(File target) throws IOException {
        File result = null;
        if(!target.createNewFile()) {
            String name = target.getName();
            File parent = target.getParentFile();
            int dot = name.lastIndexOf('.');
            String ext;
            if(dot <= 0) {
                ext = "";
            } else {
                ext = name.substring(dot);
                name = name.substring(0, dot);
            }

            for(int count = 1; count <= 100000; count++) {
                result = new File(parent, name + "-" + count + ext);
                if(result.createNewFile()) {
                    break;
                }
                result = null;
            }
        } else {
            result = target;
        }
        return result;
    }

    @Override
    public File getTargetFile() throws TargetException {
        // Reserved once and cached; after a failure the field stays null and the next call tries
        // again.
        if(target == null) {
            try {
                target = uniqueFile(file);
            } catch (IOException e) {
                throw new TargetException(e);
            }
            if(target == null) {
                throw new TargetException();
            }
        }
        return target;
    }

    @Override
    public File getTempFile() throws TargetException {
        File temp = null;
        if(useTemp) {
            // The target is reserved first so the temp file sits in its directory and commit's
            // rename stays in one directory; the name is the target name, a dot, a generated part
            // and .download.
            if (tempFile == null) {
                File target = getTargetFile();
                try {
                    tempFile = File.createTempFile(target.getName() + ".", ".download", target.getParentFile());
                } catch (IOException | IllegalArgumentException e) {
                    // createTempFile refuses a prefix shorter than three characters
                    throw new TargetException(e);
                }
            }
            temp = tempFile;
        }
        return temp;
    }

    public boolean isCookieEnabled() {
        return cookieEnabled;
    }
}
