package com.dorridex.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * This class represent a text file with levels. Each level is represented as a set of key-value
 * pairs (eg.  "number_of_rows=15"), and is seperated from the other levels by a special string.
 * This class gives the option to read such a file, and create an in-memory hashtable of the
 * search-able data. Please note that the class needs an InputStream.
 * Usage ex: You can have an engine that loads  level using set of key-values as described
 * above, and this class will conveniently act as your level reader data structure.
 */
public class LevelsLoader
{
	/**
	 * All keys are prefixed with the level string
	 */
    private static final String LEVEL_PREFIX_KEY = "level" ;

	/**
	 * Indicates the current level
	 */
    private int currentLevel = 0 ;

	/**
	 * In memory hashtable of the <key,value> pairs in the file
	 */
    private Hashtable levelsValues = new Hashtable() ;

	/**
	 * Number of levels in the file
	 */
    private int maxLevels = 0 ;

  	/**
  	 * Constructor that loads the given input stream into an in memory hashtable
  	 * @param isLevelData - the input stream
  	 * @param levelSeperator  - the seperator between levels
	 */
    public LevelsLoader(InputStream isLevelData, String levelSeperator)
    {
        // The whole stream is read into memory in 100-byte chunks before any parsing starts.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(100) ;
        byte b[] ;
        b = new byte[100] ;

        // A read failure ends the loop, and whatever bytes were read before it are still parsed.
        try
        {
            int read = 0 ;
            while(true)
            {
                read = isLevelData.read(b) ;
                if(read == -1) break ;

                baos.write(b,0,read) ;
            }
        }
        catch(IOException ex)
        {}

        b = baos.toByteArray() ;
        // Bytes are decoded with the platform default charset.
        String data = new String(b) ;
        // Lines split on "\n" only; a trailing "\r" is removed by the trim below.
        String lines[] = Utils.StringSplit(data, "\n") ;

        // This counter is separate from the field currentLevel, which loading leaves unchanged.
        int currentLevel = 0 ;
        for(int i=0; i<lines.length; i++)
        {
            if (lines[i] == null || lines[i].trim().equals("")) continue ;
            if (lines[i].trim().startsWith("#")) continue;
            String line = lines[i].trim() ;
            // The separator must equal the whole trimmed line.
            if (line.equals(levelSeperator))
            {
                currentLevel++ ;
                continue ;
            }
            else
            {
                // Lines without '=' are ignored. The split is at the first '=', so a value may
                // itself contain '='.
                if(line.indexOf("=")>=0)
                {
                    String key = line.substring(0,line.indexOf("=")).trim() ;
                    String value = line.substring(line.indexOf("=")+1).trim() ;
                    // For example, "rows = 15" in level 2 is stored as "level2rows" -> "15". A
                    // repeated key in a level overwrites the earlier one.
                    levelsValues.put(LEVEL_PREFIX_KEY+currentLevel+key, value) ;
                }
            }
        }
        // This counts separator lines, so two separators give 2, with data in levels 0, 1 and 2.
        this.maxLevels = currentLevel ;
    }

	/**
	 * Sets the current level data to be used with the get function
	 */
    public void setLevel(int level)
    {
        // No range check; an unknown level makes getKeyValue return null.
        this.currentLevel = level ;
    }

	/**
	 * @param key
	 * @return the value of the key for the current level.
	 */
    public String getKeyValue(String key)
    {
        return (String)levelsValues.get(
        LEVEL_PREFIX_KEY+currentLevel+key) ;
    }

	/**
	 * @return - the max number of levels in the level file.
	 */
    public int getMaxLevels()
    {
        return maxLevels ;
    }
}
