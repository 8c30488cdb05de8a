/*
 * Reports a sink's name and id and receives a non-null RecordWriter.
 */
package recordio;

import org.jetbrains.annotations.NotNull;

public interface SinkProvider {
    @NotNull
    String getSinkName();

    int getSinkId();

    void setWriter(@NotNull RecordWriter recordWriter);
}
