/*
 * Tests GetCharLocationAndSize.main end to end by building small PDFs with PDFBox, running main on
 * the saved file and parsing what it prints. wordsOf is the shared path: it writes each PageText
 * as one page, captures standard output, reads each printed line as a JSON array of word objects,
 * checks every word's per-character keys and returns "word/page" strings. The tests cover ordering
 * across two pages, a missing file, and the last character of a text run.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GetCharLocationAndSizeTest
{
    /**
     * wordsOf calls beginText, sets the font and places the cursor before write, then calls
     * endText after it, so an implementation only shows text and moves the cursor.
     */
    interface PageText
    {
        void write( PDPageContentStream contents ) throws IOException;
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes one page a PageText in Helvetica, runs main on the file as a user does and returns
     * each printed word as "word/page", after checking that it has X, Y, H and W for each character.
     */
    private List<String> wordsOf( PageText... pages ) throws IOException
    {
        // TemporaryFolder gives each call a new file in a folder that is removed after each test.
        File file = folder.newFile();
        try( PDDocument document = new PDDocument() )
        {
            for( PageText page : pages )
            {
                PDPage pdPage = new PDPage();
                document.addPage( pdPage );
                try( PDPageContentStream contents = new PDPageContentStream( document, pdPage ) )
                {
                    contents.beginText();
                    contents.setFont( PDType1Font.HELVETICA, 12 );
                    contents.newLineAtOffset( 72, 700 );
                    page.write( contents );
                    contents.endText();
                }
            }
            // The document is saved and closed before main opens the file.
            document.save( file );
        }
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is autoflushed and encoded as UTF-8, matching the decoding below, so the ligature
        // character in the third case is read back intact.
        System.setOut( new PrintStream( printed, true, "UTF-8" ) );
        try
        {
            GetCharLocationAndSize.main( new String[] { file.getPath() } );
        }
        finally
        {
            // Restoring in finally puts the real stream back even when main throws.
            System.setOut( stdout );
        }
        List<String> words = new ArrayList<>();
        for( String line : printed.toString( "UTF-8" ).split( "\n" ) )
        {
            JSONArray run = new JSONArray( line );
            for( int i = 0; i < run.length(); i++ )
            {
                JSONObject word = run.getJSONObject( i );
                JSONObject cordinates = word.getJSONObject( "cordinates" );
                int length = word.getString( "word" ).length();
                // Each character needs exactly four keys, so "Hello" needs 20 entries; any extra
                // key fails this count even if every expected key exists.
                assertEquals( 4 * length, cordinates.length() );
                // Character keys are numbered from 1, so "Hello" needs X1 to X5 and likewise for
                // Y, H and W.
                for( int n = 1; n <= length; n++ )
                {
                    for( String key : new String[] { "X", "Y", "H", "W" } )
                    {
                        assertTrue( word + " lacks " + key + n, cordinates.has( key + n ) );
                    }
                }
                words.add( word.getString( "word" ) + "/" + word.getString( "page" ) );
            }
        }
        return words;
    }

    private static PageText lines( String first, String second )
    {
        return contents -> {
            contents.showText( first );
            // The second line starts 20 units below the first, inside the same text object.
            contents.newLineAtOffset( 0, -20 );
            contents.showText( second );
        };
    }

    @Test
    public void printsEachWordWithItsPageAndCharacterPositions() throws IOException
    {
        // Words are expected in reading order within each page, with pages numbered from 1.
        assertEquals( Arrays.asList( "Hello/1", "world/1", "Second/1", "line/1", "Page/2", "two/2", "last/2", "words/2" ),
                wordsOf( lines( "Hello world", "Second line" ), lines( "Page two", "last words" ) ) );
    }

    @Test
    public void missingFileEndsInIOException()
    {
        // main must let the IOException reach its caller.
        assertThrows( IOException.class,
                () -> GetCharLocationAndSize.main( new String[] { new File( folder.getRoot(), "missing.pdf" ).getPath() } ) );
    }

    @Test
    public void lastCharacterOfARunEndsItsWordOnce() throws IOException
    {
        // (a) the run ends on a blank
        assertEquals( Arrays.asList( "Second/1", "line/1" ), wordsOf( contents -> contents.showText( "Second line " ) ) );
        // (b) the last character stands on another baseline
        assertEquals( Arrays.asList( "x/1", "2/1" ), wordsOf( contents -> {
            contents.showText( "x" );
            // The offset (7, 2) places "2" on a baseline 2 units higher, so it is expected as a
            // separate word even though no blank comes between.
            contents.newLineAtOffset( 7, 2 );
            contents.showText( "2" );
        } ) );
        // (c) the ligature fi makes the run's text longer than its positions
        COSArray differences = new COSArray();
        differences.add( COSInteger.get( 128 ) );
        differences.add( COSName.getPDFName( "fi" ) );
        COSDictionary encoding = new COSDictionary();
        encoding.setItem( COSName.BASE_ENCODING, COSName.WIN_ANSI_ENCODING );
        encoding.setItem( COSName.DIFFERENCES, differences );
        COSDictionary font = new COSDictionary();
        font.setItem( COSName.SUBTYPE, COSName.TYPE1 );
        font.setName( COSName.BASE_FONT, "Helvetica" );
        font.setItem( COSName.ENCODING, encoding );
        assertEquals( Arrays.asList( "a/1", "\uFB01ne/1", "day/1" ), wordsOf( contents -> {
            // This font replaces the Helvetica that wordsOf set.
            contents.setFont( new PDType1Font( font ), 12 );
            contents.showText( "a \uFB01ne day" );
        } ) );
    }
}
