package talderix.server.startup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The parsed form of a configuration file. One entry a line: "name = value" holds a string,
 * "name {" opens a subtree that a line "}" closes. Blank lines and lines starting with # are
 * skipped. Entries keep their file order, and a name may occur more than once.
 */
public class PropertyTree {
	// the entry names and their values (String or PropertyTree), in file order
	private List names = new ArrayList();
	private List values = new ArrayList();

	/**
	 * Reads the entries of a whole file into this tree.
	 */
	public void parseStream(Reader reader) throws IOException, SyntaxErrorException {
		BufferedReader in = new BufferedReader(reader);
		LinkedList open = new LinkedList();
		PropertyTree current = this;
		String line;
		int number = 0;

		while ((line = in.readLine()) != null) {
			number++;
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#"))
				continue;

			int eq = line.indexOf('=');
			if (eq >= 0 && isName(line.substring(0, eq).trim())) {
				current.add(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			} else if (eq < 0 && line.endsWith("{")
					&& isName(line.substring(0, line.length() - 1).trim())) {
				PropertyTree subtree = new PropertyTree();
				current.add(line.substring(0, line.length() - 1).trim(), subtree);
				open.addFirst(current);
				current = subtree;
			} else if (line.equals("}") && !open.isEmpty()) {
				current = (PropertyTree) open.removeFirst();
			} else
				throw new SyntaxErrorException("Syntax error on line " + number + ": " + line);
		}
		in.close();

		if (!open.isEmpty())
			throw new SyntaxErrorException("Syntax error on line " + number
					+ ": missing }");
	}

	public PropertyTree getSingleSubtree(String name) throws ParseErrorException {
		return (PropertyTree) getSingle(name, PropertyTree.class);
	}

	public String getSingleString(String name) throws ParseErrorException {
		return (String) getSingle(name, String.class);
	}

	public int getSingleInt(String name) throws ParseErrorException {
		String value = getSingleString(name);
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw new ParseErrorException(name + " must be a whole number, not " + value);
		}
	}

	public double getSingleDouble(String name) throws ParseErrorException {
		String value = getSingleString(name);
		try {
			return Double.parseDouble(value);
		} catch (NumberFormatException e) {
			throw new ParseErrorException(name + " must be a number, not " + value);
		}
	}

	/**
	 * Returns the subtrees of that name in file order; empty when there are none.
	 */
	public List getSubtreeList(String name) throws ParseErrorException {
		return getAll(name, PropertyTree.class);
	}

	/**
	 * Returns the string values of that name in file order; empty when there are none.
	 */
	public List getStringList(String name) throws ParseErrorException {
		return getAll(name, String.class);
	}

	private void add(String name, Object value) {
		names.add(name);
		values.add(value);
	}

	private Object getSingle(String name, Class type) throws ParseErrorException {
		List all = getAll(name, type);
		if (all.size() != 1)
			throw new ParseErrorException("Expected exactly one " + name + ", found "
					+ all.size());
		return all.get(0);
	}

	private List getAll(String name, Class type) throws ParseErrorException {
		List all = new ArrayList();
		for (int i = 0; i < names.size(); i++) {
			if (!names.get(i).equals(name))
				continue;
			if (!type.isInstance(values.get(i)))
				throw new ParseErrorException(name + " must be "
						+ (type == String.class ? "a value" : "a subtree"));
			all.add(values.get(i));
		}
		return all;
	}

	// a name is one word
	private static boolean isName(String s) {
		return s.length() > 0 && s.split("\\s").length == 1;
	}
}
