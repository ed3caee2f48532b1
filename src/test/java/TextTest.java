/*
 * Reads the /all resource as 138 strings with DataInputStream.readUTF and checks that the canvas's
 * main menu labels and About text match those entries. It then waits for the About text to spread
 * over more than one page and checks that DOWN turns to the next page.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The main menu and About screen show the words of the text files, wrapped into pages. */
public class TextTest {

    private static String[] readAll() throws Exception {
        DataInputStream in = new DataInputStream(TextTest.class.getResourceAsStream("/all"));
        // The count is fixed; a shorter resource makes readUTF throw EOFException and fails the
        // test.
        String[] entries = new String[138];
        for (int i = 0; i < entries.length; i++) entries[i] = in.readUTF();
        in.close();
        return entries;
    }

    @Test
    public void menuAndAboutComeFromTheFilesAndPage() throws Exception {
        String[] all = readAll();
        Harness h = Harness.toMainMenu();
        String[] menu = (String[]) h.get("menuLabels");
        // Each expected label is entry 1 + n of the file; menu[3] is not compared.
        assertEquals(all[1 + 9], menu[0]);
        assertEquals(all[1 + 8], menu[1]);
        assertEquals(all[1 + 17], menu[2]);
        assertEquals(all[1 + 26], menu[4]);
        assertEquals(all[1 + 19], menu[5]);

        h.select(4);
        assertTrue("about", h.waitScreen(18, 3000));
        String about = (String) h.get("aboutText");
        // indexOf is used because the About text holds this entry among other words.
        assertTrue(about.indexOf(all[1 + 133]) >= 0);
        String[] lines = (String[]) h.get("texts");
        assertTrue("wrapped to the screen", lines.length > 1);
        // hasMoreLines may not be set on the first read, so it is polled for up to 5 s.
        long end = System.currentTimeMillis() + 5000;
        while (!Boolean.TRUE.equals(h.get("hasMoreLines")) && System.currentTimeMillis() < end) Thread.sleep(20);
        assertEquals("more than one page", Boolean.TRUE, h.get("hasMoreLines"));
        assertEquals(0, h.num("page"));
        // key waits until the frame has taken the press, so page is read only after DOWN has moved
        // it from 0 to 1.
        h.key(Canvas.DOWN);
        assertEquals(1, h.num("page"));
    }
}
