package mp;

/**
 * Stand-in for Fortumo's mp SDK: one payment to make, its service and secret (the texts and icon
 * it is given are for a screen the stand-in does not show).
 */
public class PaymentRequest {
	String serviceId;
	String appSecret;

	public static class PaymentRequestBuilder {
		private final PaymentRequest request = new PaymentRequest();

		public PaymentRequestBuilder setService(String serviceId, String appSecret) {
			request.serviceId = serviceId;
			request.appSecret = appSecret;
			return this;
		}

		/**
		 * The argument is ignored here, as it is in setProductName and setIcon, unlike Fortumo's
		 * builder, which keeps these for its payment screen.
		 */
		public PaymentRequestBuilder setDisplayString(String displayString) {
			return this;
		}

		public PaymentRequestBuilder setProductName(String productName) {
			return this;
		}

		public PaymentRequestBuilder setIcon(int icon) {
			return this;
		}

		public PaymentRequest build() {
			return request;
		}
	}
}
