/*
 * Adds no behaviour to RecordAdapter; both constructors only delegate to it.
 */
package unnamed;

public final class EmptyRecordAdapter extends RecordAdapter {

    public EmptyRecordAdapter(RecordSource recordSource) {
        super(recordSource);
    }

    public EmptyRecordAdapter() {
    }
}
