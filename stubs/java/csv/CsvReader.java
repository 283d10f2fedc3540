// Stand-in for the CSV reader library the schedule update uses (not served under this API): reads
// rows of ';'-separated fields, as in the EiBi schedule file, with no quoting.
package csv;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

public class CsvReader {

    private final BufferedReader reader;

    public CsvReader(Reader reader) {
        this.reader = reader instanceof BufferedReader ? (BufferedReader) reader : new BufferedReader(reader);
    }

    /** The fields of the next line, empty ones included; null at the end. */
    public String[] readRow() throws IOException {
        String line = reader.readLine();
        return line == null ? null : line.split(";", -1);
    }

    public void close() throws IOException {
        reader.close();
    }
}
