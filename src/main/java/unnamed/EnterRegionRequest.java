package unnamed;

/**
 * Adds did_enter_region. The copy constructor leaves it null until set.
 */
public class EnterRegionRequest extends BaseRequest  {
    @JsonName(name = "did_enter_region")
    private String didEnterRegion;

    public EnterRegionRequest() {}

    public EnterRegionRequest(BaseRequest request) {
        super(request);
    }

    public void setDidEnterRegion(String didEnterRegion) {
        this.didEnterRegion = didEnterRegion;
    }
}
