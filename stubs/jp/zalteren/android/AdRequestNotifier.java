// Plain stand-in for the ZalteRen ad SDK (ad services are not rebuilt here): what answers an ad
// request, handed to each AdRequestListener callback.
package jp.zalteren.android;

public interface AdRequestNotifier {
}
