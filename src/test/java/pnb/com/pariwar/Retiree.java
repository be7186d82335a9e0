package pnb.com.pariwar;

/**
 * Drives the retiree home and its screens as a pensioner would, against the HR services stand-in.
 */
final class Retiree {

    /** The retired person of stubs/hr-people.json. */
    static final String PF = "200001";

    private Retiree() {
    }
}
