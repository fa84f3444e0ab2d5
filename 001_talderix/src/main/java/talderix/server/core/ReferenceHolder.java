/*
 * Holds one static reference to each shared server part (unit, queue, visibility, log and action
 * managers, the automaton map, the client and server links, and a class loader) so that any code
 * can reach them without passing them around. Each setter stores its argument and each getter
 * returns it unchanged, with no null check and no locking. Getters return null until the matching
 * setter has run, so the setters must be called during start-up before code such as Action or
 * EventHandler uses the getters.
 */
package talderix.server.core;

import talderix.server.actionprocessor.ActionProcessor;
import talderix.server.automaton.AutomatonMap;
import talderix.server.qmanager.QManager;
import talderix.server.unitmanager.UnitManager;
import talderix.server.visibility.VisibilityManager;

import java.io.BufferedReader;
import java.io.PrintWriter;

/**
 * A helper class that is used to get references to other instances in the system.
 */
public class ReferenceHolder {
  
  /**
   * Static, so one value is shared by every caller in the class loader; a later setter call
   * silently replaces the earlier reference.
   */
  private static UnitManager unitManager;
  private static QManager qManager;
  private static VisibilityManager visibilityManager;
  private static LogManager logManager;
  private static ActionProcessor actionProcessor;
  private static AutomatonMap automatonMap;
  /**
   * EventHandler.sendUnitMessage sends through this client to each observer role of a unit and to
   * each god's-eye role.
   */
  private static Client comClient;
  private static Server comServer;
  private static ClassLoader gameClassLoader;
  
  /** Shared in/out/err streams */
  public static BufferedReader in;
  /**
   * These streams have no setters; they are assigned directly and stay null until that happens.
   */
  public static PrintWriter out;
  public static PrintWriter err;
  
  public static void setAutomatonMap(AutomatonMap automatonMap) {
    ReferenceHolder.automatonMap = automatonMap;
  }
  
  public static void setLogManager(LogManager logManager) {
    ReferenceHolder.logManager = logManager;
  }
  
  public static void setActionProcessor(ActionProcessor actionProcessor) {
    ReferenceHolder.actionProcessor = actionProcessor;
  }
  
  public static void setUnitManager(UnitManager unitManager) {
    ReferenceHolder.unitManager = unitManager;
  }
  
  public static void setQManager(QManager qManager) {
    ReferenceHolder.qManager = qManager;
  }
  
  public static void setComClient(Client comClient) {
    ReferenceHolder.comClient = comClient;
  }
  
  public static void setComServer(Server comServer) {
    ReferenceHolder.comServer = comServer;
  }
  
  public static void setVisibilityManager(VisibilityManager visibilityManager) {
    ReferenceHolder.visibilityManager = visibilityManager;
  }
  
  public static void setGameClassLoader(ClassLoader gameClassLoader) {
    ReferenceHolder.gameClassLoader = gameClassLoader;
  }
  
  /**
   * Action.getAutomatonState calls getAutomaton on this result, which throws
   * IllegalArgumentException for coordinates outside the map.
   */
  public static AutomatonMap getAutomatonMap() {
    return automatonMap;
  }
  
  public static LogManager getLogManager() {
    return logManager;
  }
  
  public static ActionProcessor getActionProcessor() {
    return actionProcessor;
  }
  
  /**
   * Action.initiate calls getUnit on this result straight away, so a missing unit manager fails
   * there with a NullPointerException.
   */
  public static UnitManager getUnitManager() {
    return unitManager;
  }
  
  public static QManager getQManager() {
    return qManager;
  }
  
  public static Client getComClient() {
    return comClient;
  }
  
  public static Server getComServer() {
    return comServer;
  }
  
  public static VisibilityManager getVisibilityManager() {
    return visibilityManager;
  }
  
  public static ClassLoader getGameClassLoader() {
    return gameClassLoader;
  }
}
