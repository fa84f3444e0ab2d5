/*
 * Boots the server from one game directory: it opens the log, finds the directory from the -game
 * switch or standard input, and installs a class loader over the game's classes.jar. It then
 * parses conf files under conf/ in a fixed order, because each step needs objects made by an
 * earlier one. global.conf builds the automaton map that the unit manager and QManager take, unit
 * types reach the unit manager before units.conf creates units by type name, and the ActsOfGod
 * object exists before actsofgod.conf adds acts to it. Last, it wires the communication,
 * visibility and action objects into ReferenceHolder and starts the worker threads, and main turns
 * each checked failure into its own exit code.
 */
package talderix.server.startup;

import talderix.communication.server.ClientAmbassador;
import talderix.communication.server.RoleDefinition;
import talderix.server.actionprocessor.ActionProcessor;
import talderix.server.actsofgod.ActsOfGod;
import talderix.server.automaton.Automaton;
import talderix.server.automaton.AutomatonMap;
import talderix.server.core.Client;
import talderix.server.core.LogManager;
import talderix.server.core.ReferenceHolder;
import talderix.server.core.ServerImpl;
import talderix.server.core.Unit;
import talderix.server.core.UnitType;
import talderix.server.qmanager.QManager;
import talderix.server.unitmanager.UnitManager;
import talderix.server.visibility.VisibilityManager;
import talderix.util.AutoFlushWriter;
import talderix.util.CommandLineProperties;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * This class implements the "Main" method for the server
 */
public class StartServer {
	// the configuration and log file names
	private final String globalConfFileName = "global.conf";
	private final String rolesConfFileName = "roles.conf";
	private final String unitTypesConfFileName = "unittypes.conf";
	private final String unitsConfFileName = "units.conf";
	private final String actsofgodConfFileName = "actsofgod.conf";
	/**
	 * An absolute path, unlike the conf and image files, which getConfFile and getImage resolve
	 * inside the game directory.
	 */
	private final String logFileName = "/var/tmp/server.log";

	private BufferedReader br;
	private int line;

	/**
	 * Set by parseGlobal only after a trial instance has proved the class is an Automaton, then
	 * handed to the AutomatonMap.
	 */
	private Class automatonClass;

	/**
	 * First taken from defaults.port in global.conf, then replaced by a "port" command-line
	 * property if one is given.
	 */
	private int port;
	private String game;

	// the unit manager
	private UnitManager um;

	// the qmanager which actually runs the automatons
	private QManager qm;

	// the act-of-gods object
	private ActsOfGod aog;

	// the visibility aspects of the server
	private VisibilityManager vm;

	// the action processor
	private ActionProcessor ap;

	// the log manager
	private LogManager lm;

	// the roles of the clients ( Strings )
	private Set roles;

	// the god's eye roles
	private Set godseyeRoles;

	// the automaton map
	private AutomatonMap map;

	/**
	 * Width and height from the map section of global.conf, passed with the initial-state image to
	 * the AutomatonMap.
	 */
	private int mapX;
	private int mapY;

	// the color to state map
	private HashMap colorToState;

	// the constructor for the server
	public StartServer(CommandLineProperties props) throws FileNotFoundException, 
			IOException, SyntaxErrorException, ParseErrorException {

		// init log manager
		try {
			// Done before anything else, so a failure here exits with -1 before any game file is
			// read.
			lm = new LogManager(logFileName, true);
			ReferenceHolder.setLogManager(lm);
		} catch (IOException e) {
			// ReferenceHolder.out is usable here because main assigns it before constructing the
			// server.
			ReferenceHolder.out.println("Could not instantiate the log manager. Exiting.");
			System.exit(-1);
		}

		// obtain properties
		game = props.getProperty("-game");

		// if no game is specified, read it from stdin
		if (game == null) {
			ReferenceHolder.out.print("No game specified with command-line switch -game.\n" + "Please enter the main directory of a game: ");
			// Trimmed so stray spaces typed at the prompt do not become part of the directory
			// path.
			game = ReferenceHolder.in.readLine().trim();
		}
	
		// set game class loader
		try {
			// The loader must be registered before parseGlobal, whose Class.forName call loads the
			// automaton class through it.
			File classFile = new File(game, "classes/classes.jar");
			URL[] urls = {classFile.toURL()}; 
			ClassLoader loader = new URLClassLoader(urls);
			ReferenceHolder.setGameClassLoader(loader);
		} catch (MalformedURLException e) {
			ReferenceHolder.out.println(
					"Could not find game class files. Exiting.\n");
			System.exit(-1);
		} catch (SecurityException e) {
			ReferenceHolder.out.println(
					"SecurityException prevents loading of game class files.\n");
			ReferenceHolder.out.println(e);
			System.exit(-1);
		}
	
		ReferenceHolder.out.print("Parsing global.conf . . . ");

		// parse global.conf
		Reader global = getConfFile(globalConfFileName);
		// Sets port, mapX, mapY, automatonClass, colorToState and map as side effects.
		parseGlobal(global);

		ReferenceHolder.out.println("\tdone.");
		
		// register the automaton map
		ReferenceHolder.setAutomatonMap(map);
 
		ReferenceHolder.out.print("Parsing roles.conf . . . ");

		// parse roles.conf
		Reader roles = getConfFile(rolesConfFileName);
		// The local Reader named roles hides the field, which is why the code below uses
		// this.roles.
		parseRoles(roles);
		
		ReferenceHolder.out.println("\tdone.");
		 
		// The array order follows HashSet iteration, so role order is not fixed; i advances only
		// inside the loop body.
		String[] roleNames = new String[this.roles.size()];
		Iterator it = this.roles.iterator();
		for (int i = 0; it.hasNext();) 
			roleNames[i++] = (String)(it.next());
		
		// create unit manager
		um = new UnitManager(roleNames, godseyeRoles, map);
		ReferenceHolder.setUnitManager(um);

		// create automaton queue
		qm = new QManager(map);
		ReferenceHolder.setQManager(qm);

		// create acts of god
		aog = new ActsOfGod(qm);

		// parsing files
	
		ReferenceHolder.out.print("Parsing unittypes.conf . . . ");

		// parse unittypes.conf
		Reader unittypes = getConfFile(unitTypesConfFileName);
		// Unit types must be registered with the unit manager here, before parseUnits asks it to
		// create units by type name.
		parseUnitTypes(unittypes);

		ReferenceHolder.out.println("\tdone.");
		ReferenceHolder.out.print("Parsing units.conf . . . ");

		// parse units.conf
		Reader units = getConfFile(unitsConfFileName);
		parseUnits(units);

		ReferenceHolder.out.println("\tdone.");
		ReferenceHolder.out.print("Parsing actsofgod.conf . . . ");

		// parse actsofgod.conf
		Reader actsofgod = getConfFile(actsofgodConfFileName);
		// Needs aog, created above, because each parsed event is handed to aog.addAct.
		parseActsOfGod(actsofgod);

		ReferenceHolder.out.println("\tdone.");

		// get communication port for ClientAmbassador
		port = props.getIntProperty("port", port);
		// port is final from here on and is passed to the ClientAmbassador below.
		ReferenceHolder.out.println("Initializing communication server at port " + port + ".");

		// create the server implementation
		ServerImpl si = new ServerImpl();
		ReferenceHolder.setComServer(si);

		// create the role definitions for the client ambassador
		Vector rdefs = new Vector();
		// One RoleDefinition per role name, flagged by whether the unit manager reports that role
		// as a commander.
		for (int i = 0; i < roleNames.length; i++) {
			rdefs.add(new RoleDefinition(roleNames[i],
					um.isRoleCommander(roleNames[i])));
		}

		// create the client ambassador, unless a client was registered before the start
		Client ca = ReferenceHolder.getComClient();
		// A client registered in ReferenceHolder before startup is kept, and then the port and
		// role definitions go unused.
		if (ca == null) {
			ca = new ClientAmbassador(rdefs, si, port);
			ReferenceHolder.setComClient(ca);
		}

		// create the visibility manager
		ReferenceHolder.out.println("Initializing visibility manager");
		// QManager fetches this object through ReferenceHolder whenever an automaton changes, so
		// it must be registered before the QManager thread starts below.
		vm = new VisibilityManager(map, ca, um);
		ReferenceHolder.setVisibilityManager(vm);

		// create the action processor
		ReferenceHolder.out.println("Initializing action processor");
		// Also registered before the QManager thread starts, since QManager passes automaton unit
		// events to it.
		ap = new ActionProcessor(um, vm, ca);
		ReferenceHolder.setActionProcessor(ap);

		// start the action processor
		Thread t = new Thread(ap);
		t.start();

		// start the qmanager
		ReferenceHolder.out.println("Initializing qmanager");
		t = new Thread(qm);
		// QManager.run loops forever, sleeping on its queue when there is no work, so this thread
		// never ends.
		t.start();

		// start act of god
		ReferenceHolder.out.println("Initializing Acts of God scheduler");
		aog.start();

		ReferenceHolder.out.println("Done!\n" + "Server is ready and waiting for incoming connections...");
	}

	// returns a reader for a specified configuration file
	private Reader getConfFile (String fileName) throws FileNotFoundException {

		// A missing file raises FileNotFoundException, which reaches main and exits with code 1.
		File f = new File(game, "conf/" + fileName);
		Reader r = null;
		r = new BufferedReader(new FileReader(f));
		return r;
	}

	// returns the image data for a specified image file
	private byte[] getImage (String fileName)
			throws FileNotFoundException, IOException {
		// Image files live under images/ in the game directory; the whole file is returned as raw
		// bytes.
		File f = new File(game, "images/" + fileName);
		InputStream s = new BufferedInputStream(new FileInputStream(f));

		byte data[] = new byte[s.available()];
		s.read(data);
		s.close();

		return data;
	}

	// global.conf
	private void parseGlobal (Reader global) 
			throws IOException, SyntaxErrorException, ParseErrorException {
		PropertyTree prtree = new PropertyTree();
		prtree.parseStream(global);

		// get port
		PropertyTree def = prtree.getSingleSubtree("defaults");
		// Becomes the default port, which a command-line property can still override in the
		// constructor.
		port = def.getSingleInt("port");

		// get map
		PropertyTree m = prtree.getSingleSubtree("map");
		mapX = m.getSingleInt("width");
		mapY = m.getSingleInt("height");
		String automat = m.getSingleString("class");
	
		// get automaton class
		try {
			// The class is initialised and instantiated once only to check its type; the trial
			// instance is then dropped.
			Class a = Class.forName(automat, true, ReferenceHolder.getGameClassLoader());
			Object o = a.newInstance();
			if (o instanceof Automaton)
				this.automatonClass = a;
			else
				throw new ParseErrorException(automat + " is not an Automaton subclass!");
		} catch (ClassNotFoundException e) {
			// Reflection failures are rewrapped as IOException carrying only the message, so main
			// exits with code 2 for them.
			throw new IOException(e.getMessage());
		} catch (IllegalAccessException e) {
			throw new IOException(e.getMessage());
		} catch (InstantiationException e) {
			throw new IOException(e.getMessage());
		}

		// parse states
		colorToState = new HashMap();
		// Each state entry maps an RGB colour to a state number, for example red=255, green=0,
		// blue=0 with number 3 gives Color(255,0,0) mapped to 3.
		List states = m.getSubtreeList("state");
		int r, g, b;
		for (Iterator it = states.iterator(); it.hasNext();) {
			PropertyTree state = (PropertyTree)(it.next());

			// get the number and colour of a state
			Integer number = new Integer(state.getSingleInt("number"));
			PropertyTree colour = state.getSingleSubtree("color");
			r = colour.getSingleInt("red");
			g = colour.getSingleInt("green");
			b = colour.getSingleInt("blue");

			// create mapping and save to map
			Color c = new Color(r, g, b);
			// Keyed by Color, so two states with the same RGB values leave only the later number
			// in the map.
			colorToState.put(c, number);
		}

		// read initial state data
		byte img[] = getImage(m.getSingleString("initial_state"));
	
		// create the automaton map
		map = new AutomatonMap(this.automatonClass, mapX, mapY, img, colorToState);
	}

	// roles.conf
	private void parseRoles (Reader r)
			throws IOException, SyntaxErrorException, ParseErrorException {
		PropertyTree prtree = new PropertyTree();
		prtree.parseStream(r);

		// get roles
		Set rs = new HashSet();
		Set godseye = new HashSet();

		// Every plain role is added to the role set; repeated names collapse because it is a set.
		List roleList = prtree.getStringList("role");
		for (Iterator it = roleList.iterator(); it.hasNext();)
			rs.add(it.next());

		List godseyeList = prtree.getStringList("gods_eye");
		// A god's-eye role is added to both sets, so it also counts as an ordinary role and
		// receives a RoleDefinition.
		for (Iterator it = godseyeList.iterator(); it.hasNext();) {
			String s = (String)it.next();
			rs.add(s);
			godseye.add(s);
		}
	
		// The fields are assigned only after both lists are read, so a parse failure leaves them
		// unchanged.
		roles = rs;
		godseyeRoles = godseye;
	}

	// unittypes.conf
	private void parseUnitTypes (Reader r)
			throws IOException, SyntaxErrorException, ParseErrorException {
		PropertyTree prtree = new PropertyTree();
		prtree.parseStream(r);

		List unitTypes = prtree.getSubtreeList("unit_type");
		for (Iterator it = unitTypes.iterator(); it.hasNext();) {
			PropertyTree type = (PropertyTree)(it.next());

			// create the UnitType
			UnitType t = new UnitType(type.getSingleString("name"));
			t.setUnitClass(type.getSingleString("class"));
			t.setRange(type.getSingleInt("range"));

			t.setEventHandler(type.getSingleString("event_handler"));
			byte stream[] = getImage(type.getSingleString("image"));
			t.setImageData(stream);

			List actions = type.getSubtreeList("action");
			for (Iterator i = actions.iterator(); i.hasNext();) {
				PropertyTree action = (PropertyTree)(i.next());
				String name = action.getSingleString("name");
				String cls = action.getSingleString("class");
				String arg = action.getSingleString("argument");
				String desc = action.getSingleString("description");

				t.addAction(name, desc, arg, cls);
			}

			List properties = type.getSubtreeList("property");
			for (Iterator i = properties.iterator(); i.hasNext();) {
				PropertyTree prop= (PropertyTree)(i.next());
				String name = prop.getSingleString("name");
				String oldType;
				String propertyType = prop.getSingleString("type");

				// The same property name may repeat only with the same type; a different type is
				// rejected.
				if ((oldType = t.getPropertyType(name)) != null &&
						!oldType.equals(propertyType))
					throw new ParseErrorException("Property " + name +
							" cannot be redefined to type " + propertyType);

				// Type names are compared case-sensitively, so "int" falls through to the
				// ParseErrorException.
				if (propertyType.equals("STRING")) {
					String val = prop.getSingleString("value");
					t.setProperty(name, val);
				} else if (propertyType.equals("INT")) {
					int val = prop.getSingleInt("value");
					t.setProperty(name, val);
				} else if (propertyType.equals("DOUBLE")) {
					double val = prop.getSingleDouble("value");
					t.setProperty(name, val);
				} else
					throw new ParseErrorException(
							"Type must be STRING, INT or DOUBLE.");
			}
			
			// Added only after all of its actions and properties are parsed, so a failure inside a
			// type leaves it unregistered.
			um.addUnitType(t);
		}
	}

	// units.conf
	private void parseUnits (Reader r)
			throws IOException, SyntaxErrorException, ParseErrorException {
		PropertyTree prtree = new PropertyTree();
		prtree.parseStream(r);

		List unitList = prtree.getSubtreeList("unit");
		for (Iterator it = unitList.iterator(); it.hasNext();) {
			PropertyTree unit = (PropertyTree)(it.next());

			// create Unit object
			String type = unit.getSingleString("type");
			// The unit is created by type name through the unit manager, which already holds the
			// types from unittypes.conf.
			Unit u = um.createUnit(type);
			u.setUnitType(type);
			u.setName(unit.getSingleString("name"));

			List commanders = unit.getStringList("command");
			// Zero commanders leaves the commander unset; exactly one is accepted, and more is a
			// parse error.
			if (commanders.size() > 1)
				throw new ParseErrorException(
						"More than one commander specified!");
			else if (commanders.size() == 1)
				u.setCommander((String)commanders.get(0));

			List observers = unit.getStringList("observe");
			for (Iterator in = observers.iterator(); in.hasNext();)
				u.addObserver((String)in.next());

			List properties = unit.getSubtreeList("property");
			for (Iterator in = properties.iterator(); in.hasNext();) {
				PropertyTree prop= (PropertyTree)(in.next());
				String name = prop.getSingleString("name");
				String oldType;
				String propertyType = prop.getSingleString("type");

				// Same redefinition rule as for unit types, checked against properties the unit
				// already reports.
				if ((oldType = u.getPropertyType(name)) != null &&
						!oldType.equals(propertyType))
					throw new ParseErrorException("Property " + name +
							" cannot be redefined to type " + propertyType);

				if (propertyType.equals("STRING")) {
					String val = prop.getSingleString("value");
					u.setProperty(name, val);
				} else if (propertyType.equals("INT")) {
					int val = prop.getSingleInt("value");
					u.setProperty(name, val);
				} else if (propertyType.equals("DOUBLE")) {
					double val = prop.getSingleDouble("value");
					u.setProperty(name, val);
				} else
					throw new ParseErrorException(
							"Type must be STRING, INT or DOUBLE.");
			}

			// get initial position
			double x = unit.getSingleDouble("init_x");
			double y = unit.getSingleDouble("init_y");
			u.setPosition(x, y);

			// register the unit
			um.initializeUnitPosition(u);
		}
	}

	// actsofgod.conf
	private void parseActsOfGod (Reader r)
			throws IOException, SyntaxErrorException, ParseErrorException {

		PropertyTree prtree = new PropertyTree();
		prtree.parseStream(r);

		List events = prtree.getSubtreeList("event");
		for (Iterator it = events.iterator(); it.hasNext();) {
			PropertyTree event = (PropertyTree)(it.next());

			String type;
			int factor;
			double time, x, y;
			
			type = event.getSingleString("type");
			factor = event.getSingleInt("factor");
			time = event.getSingleDouble("time");
			x = event.getSingleDouble("position_x");
			y = event.getSingleDouble("position_y");
			// The file lists time before position, but addAct takes position x and y before time.
			aog.addAct(type, factor, x, y, time);
		}
	}

	/**
	 * Main method
	 */
	public static void main(String[] args) {
		// The shared streams must exist before the constructor, which prompts and reports progress
		// through them.
		ReferenceHolder.in = new BufferedReader(
			new InputStreamReader(System.in));
		ReferenceHolder.out = new AutoFlushWriter(
			new OutputStreamWriter(System.out));
		// Errors go to the same writer as normal output.
		ReferenceHolder.err = ReferenceHolder.out;
		// Set before the constructor runs, since parsing creates java.awt.Color objects.
		System.setProperty("awt.toolkit", "com.eteks.awt.PJAToolkit");
		try {
			// The instance is not kept; the threads it starts keep the process running.
			new StartServer(new CommandLineProperties(args));
		} catch(FileNotFoundException e) {
			abort(e.getMessage(), 1);
		} catch(IOException e) {
			abort(e.getMessage(), 2);
		} catch(ParseErrorException e) {
			abort(e.getMessage(), 3);
		} catch(SyntaxErrorException e) {
			abort(e.getMessage(), 4);
		}
	}
	
	/**
	 * Prints the message between blank lines, then ends the process with the given exit code.
	 */
	private static void abort(String e, int i) {
		ReferenceHolder.out.println();
		ReferenceHolder.out.println(e);
		ReferenceHolder.out.println();
		ReferenceHolder.out.println("Server aborted.");
		ReferenceHolder.out.println();
		System.exit(i);
	}
}
