package pnb.com.pariwar;

/**
 * A section title of an IT register page. The October page sizes a list of these; no field of
 * it is read.
 */
public class TitleCreator {
}
