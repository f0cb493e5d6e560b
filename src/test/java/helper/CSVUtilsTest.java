/*
 * Checks that createCSVFile writes the header line and then each row as quoted fields, keeping
 * leading spaces, into name.csv inside the folder.
 */
package helper;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Test;

public class CSVUtilsTest
{
	@Test
	public void headerThenRowsInKeyOrder() throws Exception
	{
		LinkedHashMap<String, String> header = new LinkedHashMap<>();
		header.put("1", "week");
		header.put("2", "Date");
		header.put("3", "Time");
		header.put("4", "Events");
		LinkedHashMap<String, String> row = new LinkedHashMap<>();
		// The row's keys go in backwards, so the expected output proves that columns follow the
		// header's keys, not the row's insertion order.
		row.put("4", " Tag alarm-CH1");
		row.put("3", " 10:30:00");
		row.put("2", " 2024-03-14");
		row.put("1", " Wednesday");
		List<Object> rows = new ArrayList<>();
		rows.add(row);
		File folder = Files.createTempDirectory("csv").toFile();

		File csv = CSVUtils.createCSVFile(rows, header, folder.getPath(), "events");

		assertEquals(Arrays.asList("\"week\",\"Date\",\"Time\",\"Events\"",
				"\" Wednesday\",\" 2024-03-14\",\" 10:30:00\",\" Tag alarm-CH1\""),
				Files.readAllLines(Paths.get(folder.getPath(), "events.csv")));
		csv.delete();
	}
}
