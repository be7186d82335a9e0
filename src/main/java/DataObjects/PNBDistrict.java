package DataObjects;

/**
 * An entry of DistrictResObj's districtList. Nothing reads a field of it.
 */
public class PNBDistrict {
}
