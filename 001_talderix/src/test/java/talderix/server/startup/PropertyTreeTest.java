/*
 * Tests PropertyTree: values, nested subtrees and repeated names read back in file order,
 * malformed lines raise SyntaxErrorException naming the line, and missing, wrongly typed or
 * non-numeric values raise ParseErrorException naming the key.
 */
package talderix.server.startup;

import org.junit.Test;

import java.io.StringReader;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class PropertyTreeTest {
  static PropertyTree parse(String text) throws Exception {
    PropertyTree tree = new PropertyTree();
    tree.parseStream(new StringReader(text));
    return tree;
  }

  @Test
  public void readsValuesSubtreesAndListsInFileOrder() throws Exception {
    // A line is split at its first =, so the name value keeps the second = and its inner spaces.
    PropertyTree tree = parse("# roles\n\nrole = A\nunit {\n  name = Red Tank 1 = big\n  range = 15\n"
        + "  color {\n    red = 10\n  }\n}\nrole = B\nunit {\n  init_x = 1.5\n}\n");
    assertEquals(Arrays.asList("A", "B"), tree.getStringList("role"));
    // A name that never occurs gives an empty list, not an error.
    assertEquals(0, tree.getStringList("observe").size());
    List units = tree.getSubtreeList("unit");
    PropertyTree first = (PropertyTree) units.get(0);
    assertEquals("Red Tank 1 = big", first.getSingleString("name"));
    assertEquals(15, first.getSingleInt("range"));
    assertEquals(10, first.getSingleSubtree("color").getSingleInt("red"));
    assertEquals(1.5, ((PropertyTree) units.get(1)).getSingleDouble("init_x"), 0);
  }

  @Test
  public void malformedLinesAreSyntaxErrorsNamingTheLine() throws Exception {
    // Each text follows one comment line, so counting starts at 2. The cases are a line with
    // neither = nor {, a } with nothing open, an unclosed brace reported at the last line read
    // (3), an empty name, and a two-word name.
    String[][] broken = { { "role A\n", "2" }, { "a = 1\n}\n", "3" }, { "unit {\n  a = 1\n", "3" },
        { "= 1\n", "2" }, { "two words = 1\n", "2" } };
    for (String[] text : broken) {
      try {
        parse("# conf\n" + text[0]);
        fail(text[0]);
      } catch (SyntaxErrorException e) {
        assertTrue(e.getMessage(), e.getMessage().contains("line " + text[1]));
      }
    }
  }

  @Test
  public void missingMistypedAndNonNumericValuesAreParseErrors() throws Exception {
    PropertyTree tree = parse("b = x\nc {\n}\n");
    // b is a value that is not a number, c is a subtree, and missing does not occur, so zero
    // entries are found.
    String[] names = { "b", "c", "missing" };
    for (String name : names) {
      try {
        tree.getSingleInt(name);
        fail(name);
      } catch (ParseErrorException e) {
        assertTrue(e.getMessage(), e.getMessage().contains(name));
      }
    }
    try {
      // x is not a valid double either.
      tree.getSingleDouble("b");
      fail();
    } catch (ParseErrorException expected) {
    }
  }
}
