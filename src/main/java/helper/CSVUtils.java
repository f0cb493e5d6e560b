/*
 * Produces a UTF-8 CSV file in one pass. The header map's key order decides the column order for
 * every line, so the row maps must use the same keys. A row entry whose key the header lacks is
 * left out.
 */
package helper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes rows to a CSV file: the header's values in key order, then each row map's values under
 * the same keys.
 */
public class CSVUtils
{
	public static File createCSVFile(List exportData, LinkedHashMap map, String outPutPath, String fileName) throws IOException
	{
		// Adds ".csv" unless the name already ends with it in any case: "Report.CSV" stays as it
		// is and "log" becomes "log.csv". An existing file is overwritten.
		if (!fileName.toLowerCase().endsWith(".csv"))
		{
			fileName = fileName + ".csv";
		}
		File csvFile = new File(outPutPath, fileName);
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(csvFile), StandardCharsets.UTF_8))
		{
			writeLine(writer, map, map);
			for (Object row : exportData)
			{
				writeLine(writer, map, (Map) row);
			}
		}
		return csvFile;
	}

	private static void writeLine(Writer writer, Map header, Map row) throws IOException
	{
		StringBuilder line = new StringBuilder();
		for (Object key : header.keySet())
		{
			if (line.length() > 0)
			{
				line.append(',');
			}
			Object value = row.get(key);
			// Every field is quoted, and inner quotes are doubled, so a"b becomes "a""b". A
			// missing key yields an empty quoted field.
			line.append('"').append(value == null ? "" : value.toString().replace("\"", "\"\"")).append('"');
		}
		writer.write(line.append("\r\n").toString());
	}
}
