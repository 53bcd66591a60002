package mp;

/**
 * Stand-in for Fortumo's mp SDK: one payment to make (service, secret, texts, icon).
 */
public class PaymentRequest {
	String serviceId;
	String appSecret;
	String displayString;
	String productName;
	int icon;

	public static class PaymentRequestBuilder {
		private final PaymentRequest request = new PaymentRequest();

		public PaymentRequestBuilder setService(String serviceId, String appSecret) {
			request.serviceId = serviceId;
			request.appSecret = appSecret;
			return this;
		}

		public PaymentRequestBuilder setDisplayString(String displayString) {
			request.displayString = displayString;
			return this;
		}

		public PaymentRequestBuilder setProductName(String productName) {
			request.productName = productName;
			return this;
		}

		public PaymentRequestBuilder setIcon(int icon) {
			request.icon = icon;
			return this;
		}

		public PaymentRequest build() {
			return request;
		}
	}
}
