import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.ui.CommandUI;

// runs LSystem in microemulator's headless device and drives it as a user would
public class LSystemTest {

  private static final int WHITE = 0xffffff;
  private static final int GREEN = 50 << 16 | 150 << 8 | 50;

  private MIDlet midlet;
  private Form form;

  // the host starts a new LSystem for each test
  @Before
  public void start() throws Exception {
    System.setProperty("java.awt.headless", "true");
    Headless.main(new String[] {"--appclassloader", "system", "LSystem"});
    midlet = MIDletBridge.getCurrentMIDlet();
    assertTrue(midlet instanceof LSystem);
    form = (Form) await(Form.class);
  }

  @Test
  public void startShowsTheForm() throws Exception {
    assertEquals("Lindenmayer System", form.getTitle());
    assertTrue(((StringItem) form.get(0)).getText().startsWith("Enter a transformation rule."));
    TextField rule = (TextField) form.get(1);
    assertEquals("F=", rule.getLabel());
    assertEquals("F[RF]F[LF]", rule.getString());
    assertEquals(12, rule.getMaxSize());
    assertEquals("Go Exit", labels());
  }

  @Test
  public void goDrawsTheRule() throws Exception {
    LCanvas canvas = go("F");
    assertEquals("More Back", labels());
    assertEquals(" 5", lines(canvas, "5"));
  }

  @Test
  public void moreRepaintsWithNewPasses() throws Exception {
    go("FF");
    // the host's screen shows lines of 5, 10, 20, 40 and 80 pixels: 0 to 4 passes
    String seen = "";
    for (int i = 0; i < 100; i++) {
      press("More");
      display().serviceRepaints();
      int[] screen = rgb(DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage());
      int pixels = 0;
      for (int j = 0; j < screen.length; j++)
        if (screen[j] == GREEN)
          pixels++;
      seen = add(seen, pixels - 1, "5 10 20 40 80");
    }
    assertEquals(5, seen.trim().split(" ").length);
  }

  @Test
  public void backShowsTheRuleAsTyped() throws Exception {
    go("FF[RF]");
    press("Back");
    assertSame(form, await(Form.class));
    assertEquals("FF[RF]", ((TextField) form.get(1)).getString());
  }

  @Test
  public void exitEndsTheMidlet() throws Exception {
    press("Exit");
    for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++)
      Thread.sleep(50);
    assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
  }

  @Test
  public void turtleRules() throws Exception {
    // a turtle that has left the canvas draws no further:
    // the step that crosses the top edge is the last
    LCanvas canvas = go("FFFFFFFFFFFF");
    // steps of 5 up from 4 rows above the bottom, until one ends at or above the top
    String top = " " + (canvas.getHeight() - 4 + 4) / 5 * 5;
    assertTrue(lines(canvas, "5 60" + top).indexOf(top) >= 0);
    press("Back");
    // an empty rule draws at most the first step
    lines(go(""), "0 5");
    press("Back");
    // other characters are copied and ignored
    lines(go("F-x+F"), "5 10 20 40 80");
    press("Back");
    // a ']' with nothing saved is ignored
    lines(go("F]F"), "5 10 20 40 80");
  }

  // paints the canvas 100 times, each a line of one of the given lengths,
  // and returns the lengths seen
  private static String lines(LCanvas canvas, String lengths) {
    String seen = "";
    for (int i = 0; i < 100; i++)
      seen = add(seen, line(canvas), lengths);
    return seen;
  }

  // adds a length to those seen, after checking it is one of the lengths
  private static String add(String seen, int length, String lengths) {
    String word = " " + length + " ";
    assertTrue("length" + word, (" " + lengths + " ").indexOf(word) >= 0);
    return (seen + " ").indexOf(word) < 0 ? seen + " " + length : seen;
  }

  // paints the canvas 10 rows down an image, so that drawing above it shows,
  // and returns the length of the one vertical line up from the bottom middle
  // that it must show on white
  private static int line(LCanvas canvas) {
    int width = canvas.getWidth();
    int height = canvas.getHeight() + 10;
    Image image = Image.createImage(width, height);
    Graphics g = image.getGraphics();
    g.translate(0, 10);
    canvas.paint(g);
    int[] rgb = rgb(image);
    int top = height;
    for (int y = 0; y < height; y++)
      for (int x = 0; x < width; x++) {
        int color = rgb[y * width + x];
        if (color == GREEN && x == width / 2 && y <= height - 4)
          top = Math.min(top, y);
        else
          assertEquals("pixel " + x + "," + y, WHITE, color);
      }
    if (top == height)
      return 0;
    for (int y = top; y <= height - 4; y++)
      assertEquals("pixel on the line at " + y, GREEN, rgb[y * width + width / 2]);
    return height - 4 - top;
  }

  // the colours of an image's pixels, row by row
  private static int[] rgb(Image image) {
    int width = image.getWidth();
    int[] rgb = new int[width * image.getHeight()];
    image.getRGB(rgb, 0, width, 0, 0, width, image.getHeight());
    for (int i = 0; i < rgb.length; i++)
      rgb[i] &= 0xffffff;
    return rgb;
  }

  // types the rule on the form and presses Go
  private LCanvas go(String rule) throws Exception {
    await(Form.class);
    ((TextField) form.get(1)).setString(rule);
    press("Go");
    return (LCanvas) await(LCanvas.class);
  }

  private static DisplayAccess display() {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  // the labels of the current screen's commands
  private static String labels() {
    Vector commands = display().getCurrentUI().getCommandsUI();
    String labels = "";
    for (int i = 0; i < commands.size(); i++)
      labels += " " + ((CommandUI) commands.elementAt(i)).getCommand().getLabel();
    return labels.trim();
  }

  // presses a command of the current screen the way the host does
  private static void press(String label) {
    Vector commands = display().getCurrentUI().getCommandsUI();
    for (int i = 0; i < commands.size(); i++) {
      Command c = ((CommandUI) commands.elementAt(i)).getCommand();
      if (c.getLabel().equals(label)) {
        display().commandAction(c, display().getCurrent());
        return;
      }
    }
    fail("no command " + label);
  }

  // setCurrent is asynchronous: waits for a screen of the given type
  private static Displayable await(Class type) throws Exception {
    for (int i = 0; i < 100; i++) {
      Displayable current = display().getCurrent();
      if (type.isInstance(current))
        return current;
      Thread.sleep(50);
    }
    fail("no " + type.getName() + " shown");
    return null;
  }
}
