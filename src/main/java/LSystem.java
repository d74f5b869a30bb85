import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * This class is a <code>javax.microedition.midlet.MIDlet</code> that draws
 * an L-system, given a transformation grammar.
 *
 */

public class LSystem extends MIDlet implements CommandListener {

  // part of the GUI
  private Form options;
  private TextField grammar;
  private Command go;
  private Command exit;
  private Command more;
  private Command back;

  // an LCanvas used to draw the L-system
  private LCanvas canvas;

  // constructor
  public LSystem() {
    super();
    options = new Form("Lindenmayer System");
    options.append(
        new StringItem("", "Enter a transformation rule. F means 'forward', " +
        "R means 'turn right', L means 'turn left'."));
    // Rules are limited to 12 characters, and the default rule uses 10.
    grammar = new TextField("F=", "F[RF]F[LF]", 12, TextField.ANY);
    options.append(grammar);
    go = new Command("Go", Command.SCREEN, 0);
    options.addCommand(go);
    exit = new Command("Exit", Command.EXIT, 1);
    options.addCommand(exit);
    options.setCommandListener(this);
  }

  // the MIDlet is started
  public void startApp() {
    Display.getDisplay(this).setCurrent(options);
  }

  // the MIDlet is paused
  public void pauseApp() {
  }

  // the MIDlet is destroyed
  public void destroyApp(boolean unconditional) {
  }

  // implements CommandListener
  // handles various related events
  public void commandAction(Command c, Displayable s) {
    // Commands are compared by reference, so any command other than Exit, Go and More, in practice
    // Back, returns to the form.
    if (c == exit)
      notifyDestroyed();
    else if (c == go) {
      // A new canvas per Go reads the rule once, so edits take effect only on the next Go.
      canvas = new LCanvas(grammar.getString());
      // More only repaints, and each paint picks a new iteration count and new turns, so the
      // picture changes.
      more = new Command("More", Command.SCREEN, 0);
      canvas.addCommand(more);
      back = new Command("Back", Command.EXIT, 1);
      canvas.addCommand(back);
      canvas.setCommandListener(this);
      Display.getDisplay(this).setCurrent(canvas);
    }
    else if (c == more)
      canvas.repaint();
    else
      Display.getDisplay(this).setCurrent(options);
  }
}
