import java.util.Random;
import java.util.Stack;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * This class is a <code>javax.microedition.lcdui.Canvas</code> that draws
 * an L-system, given a transformation grammar.
 *
 */

public class LCanvas extends Canvas {

  // the transformation rule
  private String grammar;

  // a stack used in drawing the L-system
  private Stack stack;

  // a random number generator
  // also used to randomly change the drawing turtle's direction during the drawing
  private Random rand;

  /**
   * This class is a "struct" that represents a drawing turtle.
   */
  private class Point {
    public int x, y;
    public int xDis, yDis;

    public Point(int x, int y, int xDis, int yDis) {
      this.x = x;
      this.y = y;
      this.xDis = xDis;
      this.yDis = yDis;
    }
  }

  // constructor
  public LCanvas(String grammar) {
    super();
    this.grammar = grammar;
    rand = new Random();
    stack = new Stack();
  }

  // repaints the Canvas
  // draws a fractal picture based on the transformation rule, using L-system
  public void paint(Graphics g) {
    int i;
    int x, y;
    int xDis, yDis;

    // picks a random number between 0 and 4, for the number of iterations in
    // building the resulting string
    int numIters = rand.nextInt() % 3 + 2;

    // The axiom: every drawing starts from a single forward step.
    String picStr = "F";

    // the first set of nested loops implements the L-system,
    // to build up a complex string describing the drawing
    for (i = 0; i < numIters; i++) {
      int j;

      StringBuffer strbuf = new StringBuffer();

      // Each pass replaces every F with the rule and copies other characters as they are. With the
      // default rule F[RF]F[LF], the length grows 1, 10, 46, 190, 766 over four passes.
      for (j = 0; j < picStr.length(); j++)
        if (picStr.charAt(j) == 'F')
          strbuf.append(grammar);
        else
          strbuf.append(picStr.charAt(j));

      picStr = strbuf.toString();
    }

    // obtain the dimensions of the Canvas
    int width = getWidth();
    int height = getHeight();

    // use a white color to paint over the current Canvas
    g.setColor(255, 255, 255);
    g.fillRect(0, 0, width, height);

    // An unmatched '[' in the rule would otherwise leave points from an earlier paint on the
    // stack.
    stack.removeAllElements();

    // initialize the drawing turtle to be heading up,
    // positioned at the bottom middle, with 5 pixels of distance between steps
    x = width / 2;
    // Start 4 pixels above the bottom edge so the first F passes the bounds test.
    y = height - 4;
    xDis = 0;
    yDis = 5;

    // use a green color for the outline
    g.setColor(50, 150, 50);

    // the second set of nested loops draw the L-system outline
    for (i = 0; i < picStr.length(); i++) {
      // Once the turtle leaves the canvas, F is ignored until a ']' restores a position inside it.
      char c = picStr.charAt(i);

      // the drawing turtle moves forward, and draw a line leaving behind
      if (c == 'F' && x > 0 && y > 0 && x < width && y < height) {
        int newX, newY;

        newX = x + xDis;
        // Screen y grows downward, so a positive yDis moves up.
        newY = y - yDis;

        g.drawLine(x, y, newX, newY);

        x = newX;
        y = newY;
      }

      // the drawing turtle saves its current location and direction
      else if (c == '[')
        stack.push(new Point(x, y, xDis, yDis));

      // the drawing turtle restores its previously saved location and direction
      else if (c == ']' && !stack.empty()) {
        Point p = (Point) stack.pop();

        x = p.x;
        y = p.y;
        xDis = p.xDis;
        yDis = p.yDis;
      }

      // the drawing turtle turns slightly right.
      // the amount of turning is a random number between 0 and 2
      else if (c == 'R') {
        int rand_val = rand.nextInt() % 2 + 1;

        // R and L shift the same amount between xDis and yDis, so their sum always stays 5.
        xDis += rand_val;
        yDis -= rand_val;
      }

      // the drawing turtle turns slightly left.
      // the amount of turning is a random number between 0 and 2
      else if (c == 'L') {
        int rand_val = rand.nextInt() % 2 + 1;

        xDis -= rand_val;
        yDis += rand_val;
      }
    }
  }
}
