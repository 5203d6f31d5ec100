/*
 * Filters file names by a rule chosen by the type byte. Types 0, 1 and 3 match a prefix, type 2
 * matches two exact names, and any other value matches heap dump extensions without regard to
 * case.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

public final class ArtifactFileFilter implements FilenameFilter {

    public final byte type;

    public ArtifactFileFilter(final byte type) {
        this.type = type;
    }

    @Override
    public final boolean accept(final File file, final String name) {
        switch (this.type) {
            case 0:
                return name.startsWith("aqs.");
            case 1:
                return name.startsWith(".ae");
            case 2:
                return List.of("trigger-heap-dump-generated", "trigger-heap-dump-collection-enabled").contains(name);
            case 3:
                return name.startsWith("event");
            case 4:
                // Type 4 is type 3 without names that end in an underscore: event1 passes, event1_
                // does not.
                return name.startsWith("event") && !name.endsWith("_");
            default:
                return name.toLowerCase().endsWith(".hprof")
                        || name.toLowerCase().endsWith(".perfetto-java-heap-dump");
        }
    }
}
