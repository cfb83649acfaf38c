/*
 * Reads a PDF named on the command line and prints each word's text, page number and the
 * per-character positions and sizes that PDFBox reports. The main method runs a position-sorted
 * text extraction over every page. PDFBox hands each text run to the overridden writeString, which
 * splits the run into words at blank characters or where the adjusted Y changes, then prints one
 * JSON array per run to standard output. All word, coordinate and index state is local to each
 * call, so a word never spans two runs.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCharLocationAndSize extends PDFTextStripper
{

   public GetCharLocationAndSize() throws IOException
   {
	   
   }
   /**
    * Expects the PDF path as the first argument; the finally block closes the document even if
    * extraction throws.
    */
   public static void main( String[] args ) throws IOException
    {
        PDDocument document = null;
        try
        {
            document = PDDocument.load( new File(args[0]) );
            
            PDFTextStripper stripper = new GetCharLocationAndSize();
            stripper.setSortByPosition( true );
            // Page numbers start at 1, so a start of 0 with an end equal to the page count covers
            // every page.
            stripper.setStartPage( 0 );
            stripper.setEndPage( document.getNumberOfPages() );

            // The text itself is discarded; writeString prints the words with their positions.
            Writer dummy = new OutputStreamWriter( new ByteArrayOutputStream() );
            stripper.writeText( document, dummy );
        }
        finally
        {
            if( document != null )
            {
                document.close();
            }
        }

    }
    @Override
    protected void writeString( String string, List<TextPosition> textPositions ) throws IOException
    {   
    	String word = "";
    	// char_no counts the characters seen so far and is compared with char_count to find the
    	// last one; index is the 1-based suffix of the coordinate keys within the current word.
    	Integer char_no = 1;
    	// Because last_char starts empty, the first character always joins a fresh word through
    	// the append branch, whatever its Y.
    	float last_y = 0;
    	String last_char = "";
    	JSONObject cordinates = new JSONObject();
    	Integer index  = 1;  
    	Integer char_count = textPositions.size();
    	JSONArray final_output_array = new JSONArray();
    	
    	for (TextPosition temp : textPositions)
    	{
    		JSONObject main_word = new JSONObject();
    		
    		// A blank or newline ends the current word, which is emitted only if it has visible
    		// text, so repeated spaces yield no empty words.
    		if(StringUtils.isBlank(temp.getUnicode()) == true || temp.getUnicode().equals("\n"))
    		{
    			if(StringUtils.isBlank(word) != true && temp != null)
        		{
    				try {
						main_word.put("word", word);
	    				main_word.put("cordinates", cordinates);
	    				main_word.put("page",  String.valueOf(getCurrentPageNo()));
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}
    				final_output_array.put(main_word);
    				word = "";
    				
        		}
    			cordinates = new JSONObject();
    			// Set to 0 because the increment below raises it to 1 for the next word's first
    			// character.
    			index = 0;
    			
    		}
    		else
    		{
    			// Characters on the same adjusted Y extend the current word. For "ab c" on one
    			// line, a and b fill keys X1..W1 and X2..W2, the space emits "ab", and c starts
    			// again at X1.
    			if(temp.getYDirAdj() == last_y)
    			{
    				
    		    	try {
						// Going through the float's string keeps its short decimal form, so 12.3f
						// is stored as 12.3 rather than its widened double value.
						cordinates.put("X"+index.toString(), Double.valueOf(String.valueOf(temp.getXDirAdj())));
						cordinates.put("Y"+index.toString(), Double.valueOf(String.valueOf(temp.getYDirAdj())));
						cordinates.put("H"+index.toString(), Double.valueOf(String.valueOf(temp.getHeightDir())));
						cordinates.put("W"+index.toString(), Double.valueOf(String.valueOf(temp.getWidthDirAdj())));
					} catch (NumberFormatException | JSONException e) {
						e.printStackTrace();
					}
    				word += temp.getUnicode().trim();
    				
    			}
    			else
    			{
    				// A Y change after a visible character means a new line began without a space,
    				// so the pending word is emitted and this character opens the next word at
    				// index 1. After a blank, the word was already emitted, so the character is
    				// just appended.
    				if(StringUtils.isBlank(last_char) != true)
    				{
    					try {
							main_word.put("word", word);
	    					main_word.put("cordinates", cordinates);
	    					main_word.put("page",  String.valueOf(getCurrentPageNo()));
    					} catch (JSONException e) {
    						e.printStackTrace();
    					}
    					final_output_array.put(main_word);
    					word = "";
    		    		cordinates = new JSONObject();
    		    		index = 1;
    		    		
    	    			try {
							cordinates.put("X"+index.toString(), Double.valueOf(String.valueOf(temp.getXDirAdj())));
							cordinates.put("Y"+index.toString(), Double.valueOf(String.valueOf(temp.getYDirAdj())));
							cordinates.put("H"+index.toString(), Double.valueOf(String.valueOf(temp.getHeightDir())));
							cordinates.put("W"+index.toString(), Double.valueOf(String.valueOf(temp.getWidthDirAdj())));						
    					} catch (NumberFormatException | JSONException e) {
    						e.printStackTrace();
    					}
    	    			word += temp.getUnicode().trim();
    				}
    				else
    				{
    					try {
							cordinates.put("X"+index.toString(), Double.valueOf(String.valueOf(temp.getXDirAdj())));
							cordinates.put("Y"+index.toString(), Double.valueOf(String.valueOf(temp.getYDirAdj())));
							cordinates.put("H"+index.toString(), Double.valueOf(String.valueOf(temp.getHeightDir())));
							cordinates.put("W"+index.toString(), Double.valueOf(String.valueOf(temp.getWidthDirAdj())));
						} catch (NumberFormatException | JSONException e) {
							e.printStackTrace();
						}
        				word += temp.getUnicode().trim();
    				}
    				
    			}
    			
    		}
    		last_y = temp.getYDirAdj();
    		last_char = temp.getUnicode();
    		// Advanced after every character, blanks included, so the next key suffix follows on
    		// from this one.
    		index += 1;
    		// Emit the pending word at the last character of the run, unless a blank already did.
    		if(char_no.intValue() == char_count.intValue() && StringUtils.isBlank(word) != true)
    		{
    			main_word = new JSONObject();
				try {
					main_word.put("word", word);
			    	main_word.put("cordinates", cordinates);
			    	main_word.put("page",  String.valueOf(getCurrentPageNo()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
    			
    			final_output_array.put(main_word);
    		}
    		char_no += 1;
    	}

    	// A run made only of blanks prints an empty array.
    	System.out.println(final_output_array);
    	
    }
}
