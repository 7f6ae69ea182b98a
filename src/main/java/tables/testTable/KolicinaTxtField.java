/*
 * A text field whose document accepts only digits and decimal points, up to the length given at
 * construction. Each insert is checked by one of two rule sets, chosen by GlavniFrame.PRINTER. The
 * candidate text is assembled in the static buf array and validated there, and only passes to
 * PlainDocument if it is accepted.
 */
package tables.testTable;

import gui.GlavniFrame;
import gui.HCPTextField;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

 public class KolicinaTxtField extends HCPTextField
  {
  protected int lenght;

  public KolicinaTxtField(int len)
   {
   super();
   lenght = len;
   }

  protected  Document createDefaultModel()
   {
   return new DesField();
   }

  class DesField extends PlainDocument {
  public void insertString(int offs, String str, AttributeSet attr) throws BadLocationException
   {
   if(!GlavniFrame.PRINTER)
     insertStringCena(offs,str,attr);
   else
     insertStringCenaPrinter(offs,str,attr);
  }

  private void insertStringCenaPrinter(int offs, String str, AttributeSet attr) throws BadLocationException {
  if(str == null) return;

  int len = str.length();
  if(len == 0) return;

  int leno = getLength();
  if(leno+len > lenght) return;
  char c;

  for(int i=0;i<len;i++)
    {
    c=str.charAt(i);
     if(c!='.')
       {
       if(c < '0' || c > '9') return;
       // Without a point in the field or the insert, at most lenght-4 characters are allowed; with
       // lenght 10, a seventh digit is refused.
       if(leno+len > lenght-4 && str.indexOf('.') < 0 && getText(0,leno).indexOf('.') < 0)
         return;
       }
    }

   // Merges into buf: the insert at offs, the old prefix before it, and the old suffix shifted
   // past it.
   str.getChars(0,len,buf,offs);
   String ss = getText(0,leno);
   ss.getChars(0,offs,buf,0);
   ss.getChars(offs,leno,buf,offs+len);
   len += leno;

   // Rejects a leading zero unless a point follows: "05" is refused and "0.5" is allowed.
   if(buf[0] == '0' && len > 1 && buf[1] != '.')
     return;

  int posNul = -1;
  char ch;
  for(int i=0;i<len;i++)
   {
   ch=buf[i];
   if(ch == '.' || ch == ',')
     {
     // A separator may not be first, and at most three characters may follow it; in "1.2345", len
     // 6 and i 1 give 5 > 4, so it is refused.
     if(i==0 || len-i > 4) return;
     if(posNul != -1) return;  // POSTOJI VEC ZAREZ
     posNul = i;
     }
    }

   super.insertString(offs, str, attr);
   } // insertStringCenaPrinter

  private void insertStringCena(int offs, String str, AttributeSet attr) throws BadLocationException {
  if(str == null) return;

  int len = str.length();
  if(len == 0) return;

  int leno = getLength();
  if(leno+len > lenght) return;
  char c;

  for(int i=0;i<len;i++)
    {
    c=str.charAt(i);
     if(c!='.')
       {
       if(c < '0' || c > '9') return;
       // Here the limit without a point is a fixed five characters, regardless of lenght.
       if(leno+len > 5 && str.indexOf('.') < 0 && getText(0,leno).indexOf('.') < 0)
         return;
       }
    }

   str.getChars(0,len,buf,offs);
   String ss = getText(0,leno);
   ss.getChars(0,offs,buf,0);
   ss.getChars(offs,leno,buf,offs+len);
   len += leno;

   if(buf[0] == '0' && len > 1 && buf[1] != '.')
     return;

  int posNul = -1;
  char ch;
  for(int i=0;i<len;i++)
   {
   ch=buf[i];
   if(ch == '.')
     {
     if(i==0 || len-i > 4 || i==lenght-1) return;
     if(posNul != -1) return;  // POSTOJI VEC ZAREZ
     posNul = i;
     }
    }

   super.insertString(offs, str, attr);
   } // insertStringCena
  } // DesField class

  static char[] buf = new char[20];

  public int getLen(){
    return lenght;}

  public void  setLen(int len){
    lenght=len;}

  } // KolicinaTxtField
