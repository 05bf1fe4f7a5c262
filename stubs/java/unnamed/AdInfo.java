// A stand-in for MobiSky's description of an ad, which its AdListener callbacks hand over, because
// the MobiSky SDK is not served; no ad is ever found here, so none is ever made.
package unnamed;

public class AdInfo {
}
