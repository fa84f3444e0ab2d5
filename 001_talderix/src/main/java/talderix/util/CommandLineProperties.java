/*
 * Properties loaded from command-line arguments taken as key, value pairs, with typed getters that
 * return a default for missing or unparsable values.
 */
package talderix.util;

import java.util.Properties;

public class CommandLineProperties extends Properties
{
   public CommandLineProperties()
   {
   }
   
   public CommandLineProperties(String[] args)
   {
      loadCommandLine(args);
   }
   
   public double getDoubleProperty(String key, double defaultValue)
   {
      try { return Double.parseDouble(getProperty(key)); }
      catch(Exception e) { return defaultValue; }
   }
   
   public int getIntProperty(String key, int defaultValue)
   {
      try { return Integer.parseInt(getProperty(key)); }
      catch(Exception e) { return defaultValue; }
   }
   
   public String getStringProperty(String key, String defaultValue)
   {
      return getProperty(key, defaultValue);
   }
      
   public void loadCommandLine(String[] args)
   {
      try
      {
         // With no end test, the loop stops on the out-of-bounds exception; an odd count drops the
         // last key, so {"a","1","b"} stores only a=1.
         for(int i=0;; i+=2)
            setProperty(args[i], args[i+1]);
      }
      catch(ArrayIndexOutOfBoundsException e)
      {
         //ignore
      }
   }
}
