package pnb.com.pariwar;

/**
 * An entry of the "ITInvestments" array of an IT register. The September page sizes a list of
 * these; no field of it is read.
 */
public class ITInvestment {
}
