/*
 * Package-private data holder for one payment's product, currency, transaction, quantity and
 * price, with no behavior.
 */
package com.lornevo.extensions.s3eFlurry;

public class s3eFlurryPaymentData
{
	String productId;
	String productName;
	String currency;
	String transactionId;
	
	int quantity;
	double price;
}
