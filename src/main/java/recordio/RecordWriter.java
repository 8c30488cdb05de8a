/*
 * Closeable sink for values tagged with an int id; writeInt takes the id alone, and byte and
 * string data must be non-null.
 */
package recordio;

import java.io.Closeable;

import org.jetbrains.annotations.NotNull;

public interface RecordWriter extends Closeable {


    void writeLong(int id,long data);

    void writeInt(int id);

    void writeDouble(int id,double data);

    void writeBytes(int id,@NotNull byte[] bytes);

    void writeString(int id,@NotNull String data);

    void flush();



}
