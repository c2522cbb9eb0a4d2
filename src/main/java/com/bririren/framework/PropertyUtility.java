/*
 * Builds, tests and parses the dotted property keys under which a block's table and form settings
 * are stored in a java.util.Properties, and converts their values to and from Java objects. Every
 * key starts with the block name and a dot. Form items use "block.fieldItem.<field>.<attr>",
 * columns use "block.<column>.<attr>", and block-wide entries are "block.sequence",
 * "block.sortings" and "block.lovSize". The is* predicates pick out keys, and the parseFieldName*
 * methods cut off prefix and suffix to recover the field. Each update* method writes the same
 * comma and colon format that its get* partner parses back.
 */
package com.bririren.framework;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class PropertyUtility {

    //- tokens
    public static final String TK_FIELD_ITEMS1 = "fieldItems1";
    public static final String TK_FIELD_ITEMS2 = "fieldItems2";
    public static final String TK_FIELD_ITEM = "fieldItem";
    
	public static final String TK_NAME = "name";
	public static final String TK_PQ_ID = "pqId";
	public static final String TK_LOV_ID = "lovId";
	public static final String TK_LENGTH_MARK = "lengthMark";
	public static final String TK_SECURITY = "security";
	
	public static final String TK_WIDTH = "width";
	public static final String TK_TITLE = "title";
	
	public static final String TK_SEQUENCE = "sequence";
	public static final String TK_SORTINGS = "sortings";
	public static final String TK_LOV_SIZE = "lovSize";
	
	public static final String ASC = "A";
	public static final String DESC = "D";
	public static final String COLON = ":";
	
	public static final String SEPARATOR = ".";
	/**
	 * Separates list items inside one value: column names in a sequence, sort entries, and the
	 * width and height of an LOV size.
	 */
	public static final String SUB_SEPARATOR = ",";
	
	//- fieldItems1
	public static synchronized boolean isFieldItems1Property(String block, String property) {
		// The trailing dot in the prefix keeps a key such as "emp.fieldItems1x" from matching
		// block "emp". The rest of the key is not checked.
		return property.startsWith(block + SEPARATOR + TK_FIELD_ITEMS1 + SEPARATOR);
	}

	//- fieldItems2
	public static synchronized boolean isFieldItems2Property(String block, String property) {
		return property.startsWith(block + SEPARATOR + TK_FIELD_ITEMS2 + SEPARATOR);
	}

	//- fieldItem
	public static synchronized boolean isFieldItemProperty(String block, String property) {
		return property.startsWith(block + SEPARATOR + TK_FIELD_ITEM + SEPARATOR);
	}

	public static synchronized boolean isFieldItemNameProperty(String block, String property) {
        // Both ends are tested, so "emp.fieldItem.salary.name" matches for block "emp", and so
        // does any deeper key under fieldItem that ends in ".name".
        return isFieldItemProperty(block, property) && property.endsWith(SEPARATOR + TK_NAME);
	}

	public static synchronized boolean isFieldItemPqIdProperty(String block, String property) {
		return isFieldItemProperty(block, property) && property.endsWith(SEPARATOR + TK_PQ_ID);
	}
	
	public static synchronized boolean isFieldItemLovIdProperty(String block, String property) {
		return isFieldItemProperty(block, property) && property.endsWith(SEPARATOR + TK_LOV_ID);
	}
	
	public static synchronized boolean isFieldItemLengthMarkProperty(String block, String property) {
		return isFieldItemProperty(block, property) && property.endsWith(SEPARATOR + TK_LENGTH_MARK);
	}
	
	public static synchronized boolean isFieldItemSecurityProperty(String block, String property) {
		return isFieldItemProperty(block, property) && property.endsWith(SEPARATOR + TK_SECURITY);
	}

	//- column
	public static synchronized boolean isColumnWidthProperty(String block, String property) {
		// Matches any key under the block that ends in ".width", so a key like
		// "emp.fieldItem.x.width" is treated as a column width too.
		return property.startsWith(block + SEPARATOR) && property.endsWith(SEPARATOR + TK_WIDTH);
	}
	
    public static synchronized boolean isColumnTitleProperty(String block, String property) {
        return property.startsWith(block + SEPARATOR) && property.endsWith(SEPARATOR + TK_TITLE);
    }
	
	public static synchronized boolean isColumnSequence(String block, String property) {
		return property.startsWith(block + SEPARATOR) && property.endsWith(SEPARATOR + TK_SEQUENCE);
	}

	public static synchronized boolean isColumnSortings(String block, String property) {
		return property.startsWith(block + SEPARATOR) && property.endsWith(SEPARATOR + TK_SORTINGS);
	}

	//- contains
	public static synchronized boolean containsColumnSequence(Properties prop, String block) {
		// Tests only whether the key exists, whatever its value.
		return prop.containsKey(block + SEPARATOR + TK_SEQUENCE);
	}

	public static synchronized boolean containsColumnSortings(Properties prop, String block) {
		return prop.containsKey(block + SEPARATOR + TK_SORTINGS);
	}

	public static synchronized String[] getColumnSequence(Properties prop, String block) {
        String sequence = prop.getProperty(block + SEPARATOR + TK_SEQUENCE);
        // Splitting with limit -1 keeps empty items, so "id,,name" gives three names with an empty
        // one in the middle. A missing key gives an empty array rather than null.
        return sequence == null ? new String[0] : sequence.split(SUB_SEPARATOR, -1);
	}

	/**
	 * Returns columns in the order they are written, each mapped to true for ascending. For
	 * example, "id:A,name:D" gives {id=true, name=false}, and a missing key gives an empty map.
	 */
	public static LinkedHashMap<String, Boolean> getColumnSortings(Properties prop, String block) {
        String sortings = prop.getProperty(block + SEPARATOR + TK_SORTINGS);
        if(sortings == null) {
            return new LinkedHashMap<>();
        }
        //- entries are "column:A" or "column:D"
        final LinkedHashMap<String, Boolean> sortedColumns = new LinkedHashMap<>();
        String[] keyTable = sortings.split(SUB_SEPARATOR, -1);
        String[] keyPart;
        for(String key: keyTable) {
            keyPart = key.split(COLON, -1);
            // Entries without exactly one colon are skipped, and any direction other than "A"
            // becomes false. A column listed twice keeps its first position but takes the last
            // direction.
            if(keyPart.length == 2) {
                sortedColumns.put(keyPart[0], ASC.equals(keyPart[1]));
                Arrays.fill(keyPart, null);
            }
        }
        Arrays.fill(keyTable, null);       
        return sortedColumns;
	}        
	
	@SuppressWarnings("LocalVariableHidingMemberVariable")
    public static Map<String, String> getColumnTitles(Properties prop, String block) {
        final Map<String, String> columnTitles = new HashMap<>();
        // Scans every key because titles have no fixed list. For block "emp", the key
        // "emp.salary.title" puts salary mapped to its value into the map.
        for(String property: prop.stringPropertyNames()) {
            if(isColumnTitleProperty(block, property)) {
                columnTitles.put(parseFieldNameFromColumnTitleProperty(block, property), prop.getProperty(property));
            }
        }
        return columnTitles;
    }
	
	@SuppressWarnings("LocalVariableHidingMemberVariable")
    public static Map<String, Integer> getColumnWidths(Properties prop, String block) {
        final Map<String, Integer> columnWidths = new HashMap<>();
        for(String property: prop.stringPropertyNames()) {
            if(isColumnWidthProperty(block, property)) {
                columnWidths.put(parseFieldNameFromColumnWidthProperty(block, property),
                        Integer.parseInt(prop.getProperty(property)));
            }
        }
        return columnWidths;
    }

	/**
	 * Reads "block.lovSize" written as "width,height", e.g. "640,480". A missing key gives null,
	 * which leaves the LOV view at its own preferred size.
	 */
	public static synchronized Dimension getLOVSize(Properties prop, String block) {
		String size = prop.getProperty(block + SEPARATOR + TK_LOV_SIZE);
		if(size == null) {
			return null;
		}
		// A value with no comma makes sizePart[1] throw ArrayIndexOutOfBoundsException. Parts
		// after the second are ignored.
		String[] sizePart = size.split(SUB_SEPARATOR, -1);
		return new Dimension(Integer.parseInt(sizePart[0]), Integer.parseInt(sizePart[1]));
	}

    //- update
	public static void updateColumnSequence(Properties prop, String block, String[] columnSequence) {
		// Joins the names with commas in array order, so {"id","name"} becomes "id,name", which
		// getColumnSequence splits again.
		StringBuilder sb = new StringBuilder();
		for(String key: columnSequence) {
			if(sb.length() != 0) {
				sb.append(SUB_SEPARATOR);
			}
			sb.append(key);
		}
		prop.setProperty(block + SEPARATOR + TK_SEQUENCE, sb.toString());
	}

	public static void updateColumnSortings(Properties prop, String block, LinkedHashMap<String, Boolean> sortedColumns) {
		StringBuilder sb = new StringBuilder();
		for(String key: sortedColumns.keySet()) {
			if(sb.length() != 0) {
				sb.append(SUB_SEPARATOR);
			}
			// Writes "A" for true and "D" for false in the map's iteration order, so the map read
			// by getColumnSortings round-trips with its order. Column names containing a comma or
			// colon would not survive the round trip, and a null value fails on unboxing.
			sb.append(key).append(COLON).append(sortedColumns.get(key) ? ASC : DESC);
		}
		prop.setProperty(block + SEPARATOR + TK_SORTINGS, sb.toString());
	}

	/**
	 * Writes each width as "block.column.width", the keys getColumnWidths reads back.
	 */
	public static void updateColumnWidths(Properties prop, String block, Map<String, Integer> columnWidths) {
		for(String key: columnWidths.keySet()) {
			// Only adds or overwrites keys; widths of columns that are absent from the map stay in
			// prop.
			prop.setProperty(block + SEPARATOR + key + SEPARATOR + TK_WIDTH, String.valueOf(columnWidths.get(key)));
		}
	}

	public static void updateLOVSize(Properties prop, String block, Dimension size) {
		// Writes "width,height", so 640 by 480 becomes "640,480", the form getLOVSize parses.
		prop.setProperty(block + SEPARATOR + TK_LOV_SIZE, size.width + SUB_SEPARATOR + size.height);
	}
	
	//- parse
	public static synchronized String parseFieldNameFromFormItemNameProperty(String block, String property) {
		// Cuts from the end of "block.fieldItem." to the last ".name". For block "emp",
		// "emp.fieldItem.salary.name" gives "salary", and lastIndexOf keeps a dotted name such as
		// "a.b" whole. Call this only on keys the matching is* method accepts, or substring may
		// throw.
		return property.substring((block + SEPARATOR + TK_FIELD_ITEM + SEPARATOR).length(), property.lastIndexOf(SEPARATOR + TK_NAME));
	}

	public static synchronized String parseFieldNameFromFormItemPqIdProperty(String block, String property) {
		return property.substring((block + SEPARATOR + TK_FIELD_ITEM + SEPARATOR).length(), property.lastIndexOf(SEPARATOR + TK_PQ_ID));
	}

	public static synchronized String parseFieldNameFromFormItemLovIdProperty(String block, String property) {
		return property.substring((block + SEPARATOR + TK_FIELD_ITEM + SEPARATOR).length(), property.lastIndexOf(SEPARATOR + TK_LOV_ID));
	}

	public static synchronized String parseFieldNameFromFormItemLengthMarkProperty(String block, String property) {
		return property.substring((block + SEPARATOR + TK_FIELD_ITEM + SEPARATOR).length(), property.lastIndexOf(SEPARATOR + TK_LENGTH_MARK));
	}

	public static synchronized String parseFieldNameFromFormItemSecurityProperty(String block, String property) {
		return property.substring((block + SEPARATOR + TK_FIELD_ITEM + SEPARATOR).length(), property.lastIndexOf(SEPARATOR + TK_SECURITY));
	}

	public static synchronized String parseFieldNameFromColumnTitleProperty(String block, String property) {
        // Same cut for column keys: with block "emp", "emp.salary.title" gives "salary".
        return property.substring((block + SEPARATOR).length(), property.lastIndexOf(SEPARATOR + TK_TITLE));
    }
	
	public static synchronized String parseFieldNameFromColumnWidthProperty(String block, String property) {
		return property.substring((block + SEPARATOR).length(), property.lastIndexOf(SEPARATOR + TK_WIDTH));
	}
}
