/*
 * Wraps a character writer or byte stream in a PrintWriter whose every print, println and write
 * overload flushes right after passing its data to the parent, so output reaches the underlying
 * sink at once instead of waiting in a buffer. As in PrintWriter, I/O failures are not thrown and
 * show only through checkError.
 */
package talderix.util;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;

public class AutoFlushWriter extends PrintWriter
{
   public AutoFlushWriter(Writer out)
   {
      super(out);
   }

   /**
    * For a byte stream PrintWriter adds its own encoding and buffering layer, so without the flush
    * calls below the output would sit in that buffer.
    */
   public AutoFlushWriter(OutputStream out)
   {
      super(out);
   }

   public void print(boolean x)
   {
      super.print(x);
      // Flushing after each call pushes even a single value through at once; every overload below
      // repeats this pattern.
      flush();
   }

   public void print(char x)
   {
      super.print(x);
      flush();
   }

   public void print(char x[])
   {
      super.print(x);
      flush();
   }

   public void print(double x)
   {
      super.print(x);
      flush();
   }

   public void print(float x)
   {
      super.print(x);
      flush();
   }

   public void print(int x)
   {
      super.print(x);
      flush();
   }

   public void print(long x)
   {
      super.print(x);
      flush();
   }

   public void print(Object x)
   {
      super.print(x);
      flush();
   }

   public void print(String x)
   {
      super.print(x);
      flush();
   }

   //println overloads

   public void println()
   {
      super.println();
      flush();
   }

   public void println(boolean x)
   {
      super.println(x);
      flush();
   }

   public void println(char x)
   {
      super.println(x);
      flush();
   }

   public void println(char x[])
   {
      super.println(x);
      flush();
   }

   public void println(double x)
   {
      super.println(x);
      flush();
   }

   public void println(float x)
   {
      super.println(x);
      flush();
   }

   public void println(int x)
   {
      super.println(x);
      flush();
   }

   public void println(long x)
   {
      super.println(x);
      flush();
   }

   public void println(Object x)
   {
      super.println(x);
      flush();
   }

   public void println(String x)
   {
      super.println(x);
      flush();
   }

   //write overloads

   public void write(char buf[], int off, int len)
   {
      // An offset or length outside the buffer raises an exception from the parent call before
      // flush is reached.
      super.write(buf, off, len);
      flush();
   }

   public void write(char buf[])
   {
      super.write(buf);
      flush();
   }

   public void write(int c)
   {
      super.write(c);
      flush();
   }

   public void write(String s, int off, int len)
   {
      super.write(s, off, len);
      flush();
   }

   public void write(String s)
   {
      super.write(s);
      flush();
   }
}
