package DataObjects;

/**
 * An entry of StateResObj's stateList. Nothing reads a field of it.
 */
public class PNBState {
}
