/**
 * Passes through whichever of three inputs the slider selects.
 */
public class ThreeWaySwitchFilter extends TenWaySwitchFilter
{
    public ThreeWaySwitchFilter()
    {
        super(3, "Three-Way Switch");
    }
}
