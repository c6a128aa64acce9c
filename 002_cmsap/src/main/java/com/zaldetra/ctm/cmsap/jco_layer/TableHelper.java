package com.zaldetra.ctm.cmsap.jco_layer;

import com.zaldetra.ctm.cmsap.util.Tracer;
import com.sap.conn.jco.JCoField;
import com.sap.conn.jco.JCoFieldIterator;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoTable;

import java.util.ArrayList;
import java.util.List;

/**
 * All functions at this time are to print and retrieve information from SAP
 * tables.
 * 
 */
public class TableHelper {

	private static int MAX_ROWS_FOR_INFO = 10;
	private static int MAX_COLUMN_FOR_INFO = 10;

	/**
	 * Print content from a JCOFunction. Beware that the printout depends on the
	 * current logger level and the number of rows and columns currently handle.
	 * 
	 * @param function
	 *            Get the function that holds the table parameter list.
	 */
	public static void printTable(JCoFunction function) throws Exception {
		// Table OK?
		if (function.getTableParameterList() == null) {
			return;
		}
		
		// Create the message
		StringBuilder message = new StringBuilder();
		
		// Iterate over the table list
		JCoFieldIterator tableIterator = function.getTableParameterList()
				.getFieldIterator();
		// The builder is reused across tables and emptied after each one, so every table produces
		// its own info message.
		while (tableIterator.hasNextField()) {
			JCoField field = tableIterator.nextField();
			JCoTable tableField = field.getTable();
			message.append("Table '").append(field.getName())
					.append("' retrieve ");
			int rows = tableField.getNumRows();
			// Table information
			message.append(rows).append(" rows, with ")
				.append(tableField.getNumColumns()).append(" columns. ");
			
			// Above INFO, every table is dumped as XML. Above WARN, only tables with at most 10
			// rows and 10 columns are dumped. Otherwise just a notice with the current level is
			// written.
			if (Tracer.isLevelHigherThen(Tracer.LEVEL.INFO)) {
				message.append("\n").append(
						XmlUtils.formatXml(tableField.toXML()));
			} else if (Tracer.isLevelHigherThen(Tracer.LEVEL.WARN)
					&& rows <= MAX_ROWS_FOR_INFO
					&& tableField.getNumColumns() <= MAX_COLUMN_FOR_INFO) {
				message.append("\n").append(
						XmlUtils.formatXml(tableField.toXML()));
			} else {
				message.append(
						"Table content will not display at ").append(
						Tracer.getLevel()).append(" level");
			}

			Tracer.info(message.toString());
			message.delete(0, message.length());
		}
	}

	/**
	 * Find a specific records from an SAP type table structure. Returns the first matching row to the filter. 
	 * When no filter is provided than the values of the key column in all rows are collected.
	 * @param function Function to scan its table list
	 * @param columnKeyName Column to match with.
	 * @param columnValue Matching column value. 
	 * @return array of strings for the key column in case of 
	 * no filter, single row when filter matches the field or an empty array when no match found.
	 */
	public static String[] findInTable(JCoFunction function, 
			String columnKeyName, String columnValue) throws Exception {
		// Table OK?
		if (function.getTableParameterList() == null) {
			// A missing table list gives null, not an empty array.
			return null;
		}
		// Create the search list list
		List<String> answers = new ArrayList<String>();
		
		// Only the first table of the parameter list is searched.
		JCoTable table = function.getTableParameterList().getTable(0);
		for (int i = 0; i < table.getNumRows(); i++) {
			// setRow moves the table cursor, so the field iterator below reads row i.
			table.setRow(i);
			JCoFieldIterator row = table.getFieldIterator();
			while (row.hasNextField()) {
				JCoField field = row.nextField();
				if (field.getName().equals(columnKeyName)) {
					if (columnValue != null && field.getValue().equals(columnValue)) {
						// The iterator has already passed the key column. collectRow rewinds it to
						// return every column of the first matching row.
						return collectRow(row);
					} else if (columnValue == null) {
						answers.add((String) field.getValue());
						// Without a filter, one key value is taken per row and the rest of the row
						// is skipped.
						break;
					}
				}
			}
		}
		// return the collected key column values (empty if none found)
		return answers.toArray(new String[answers.size()]);
	}

	/**
	 * Collect the whole row in an SAP Table that matches a filter operation.
	 * @param row Row to scan
	 * @return String array of the row's values, in column order.
	 */
	private static String[] collectRow(JCoFieldIterator row) {
		// The iterator is rewound so the columns before the key column are included too.
		row.reset();
		List<String> answers = new ArrayList<String>();
		while (row.hasNextField()) {
			JCoField field = row.nextField();
			// Every field value must be a String; any other type throws ClassCastException.
			answers.add((String) field.getValue());
		}
		return answers.toArray(new String[answers.size()]);
	}

}
