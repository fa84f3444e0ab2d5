package talderix.server.core;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Takes care of the logging of TALDERIX
 */
public class LogManager{
    
  protected PrintWriter stream;
  protected SimpleDateFormat formatter;

  /**
    * Constructor
    * @param logFile Path to the logfile
    * @param autoFlush If true, the stream is flushed on every log-call
    */
  public LogManager( String logFile, boolean autoFlush ) throws IOException {
    try {
      // Opens in append mode. If opening fails, stream stays null, every later log call does
      // nothing, and the constructor does not throw.
      stream = new PrintWriter( new BufferedWriter( new FileWriter( logFile, true )), autoFlush);
    } catch (IOException ioe) {
      System.out.println("WARNING: LogManager couldn't open logfile. Logging disabled.");
    }
    // Timestamps use millisecond precision with dots between the time fields. Each line reads
    // PREFIX, tab, colon, timestamp, tab, colon, message.
    formatter = new SimpleDateFormat( "yyyy-MM-dd HH.mm.ss.SSS" );
    log("LogManager started!");
    log("\n-----------------------------------------------------------------------------------------\n\n");
  }

  public LogManager( String logFile ) throws IOException {
    this( logFile, false );
  }
	
  /**
    * Prints general logging messages
    */
  public void log( String message ) {
    printMessage("LOG", message);
  }

  /**
    * Prints debugging information
    */
  public void debug( String message ) {
    printMessage("DEBUG", message);
  }

  public void flush() {
    if ( stream != null ) {
      stream.flush();
    }
  }
    
  protected void printMessage( String prefix, String message ) {
    if ( stream != null ) {
      stream.println( prefix + "\t: " + formatter.format( new Date()) + "\t: " + message );
    }
  }
    
}
