/*
 * Tracks the current session id through a SessionFileCache built over the given FileStore. Both
 * methods lock that cache, so reading and changing its current id do not interleave.
 * setCurrentSessionId persists the id together with the app quality session id, but only on
 * change. getCurrentSessionId returns the cached app quality id for the current session, or else
 * recovers it from files in that session's directory.
 */
package unnamed;

import android.util.Log;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class SessionIdStore {
    public final SessionDataSource sessionDataSource;
    public final SessionFileCache sessionFileStore;

    public SessionIdStore(SessionDataSource sessionDataSource, FileStore fileStore) {
        this.sessionDataSource = sessionDataSource;
        this.sessionFileStore = new SessionFileCache(fileStore);
    }

    public final String getCurrentSessionId(String configSessionId) {
        String mostRecentSessionIdUnderDirectory;
        SessionFileCache store = this.sessionFileStore;
        synchronized (store) {
            // For a session other than the cached one, the directory sessionsDir/configSessionId
            // is created if missing and its filtered files are listed.
            if (!Objects.equals((String) store.currentSessionId, configSessionId)) {
                FileStore fileStore = (FileStore) store.fileStore;
                ArtifactFileFilter artifactFileFilter = SessionFileCache.SESSION_FILE_FILTER;
                File file = new File((File) fileStore.sessionsDir, configSessionId);
                file.mkdirs();
                List sessionFiles = FileStore.toList(file.listFiles(artifactFileFilter));
                // An empty directory yields null and a warning rather than an exception.
                if (sessionFiles.isEmpty()) {
                    Log.w("FirebaseCrashlytics", "Unable to read App Quality Sessions session id.", null);
                    mostRecentSessionIdUnderDirectory = null;
                } else {
                    // The first file by FILE_COMPARATOR gives the id, taken as its name without
                    // the first four characters.
                    mostRecentSessionIdUnderDirectory = ((File) Collections.min(sessionFiles, SessionFileCache.FILE_COMPARATOR)).getName().substring(4);
                }
            } else {
                mostRecentSessionIdUnderDirectory = (String) store.appQualitySessionId;
            }
        }
        return mostRecentSessionIdUnderDirectory;
    }

    public final void setCurrentSessionId(String configSessionId) {
        SessionFileCache store = this.sessionFileStore;
        synchronized (store) {
            // Setting the same id twice persists it only once.
            if (!Objects.equals((String) store.currentSessionId, configSessionId)) {
                SessionFileCache.persist((FileStore) store.fileStore, configSessionId, (String) store.appQualitySessionId);
                store.currentSessionId = configSessionId;
            }
        }
    }
}
