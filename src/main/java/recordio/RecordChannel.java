/*
 * Adds reading of names, longs, ints and timestamps, plus reset, to RecordWriter.
 */
package recordio;

import androidx.annotation.Nullable;

public interface RecordChannel extends RecordWriter{
    @Nullable
    String readName();

    void reset();

    long readLong();

    int  readInt();

    long readTimestamp();
}
