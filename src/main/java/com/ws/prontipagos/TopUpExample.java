/*
 * Runs a whole top-up cycle through the generated port against the service whose WSDL address is
 * the first argument. It lists the catalogue and prints the balance, then sells. When the sale has
 * no error, it asks for the sale's status and prints the balance again. All output goes to
 * standard output, and any failure propagates out of main.
 */
package com.ws.prontipagos;

import java.net.URL;

/**
 * Example of the top-up client: {@code TopUpExample <wsdl address> <sku> <reference> <amount>} shows the catalogue
 * and the balance, sells the top-up, checks the sale and shows the balance again.
 */
public class TopUpExample {

    public static void main(String[] args) throws Exception {
        ProntipagosTopUpServiceEndPoint port = new ProntipagosTopUpServiceEndPoint_Service(new URL(args[0]))
                .getProntipagosTopUpServiceEndPointPort();
        for (ProductWsTO p : port.fetchCatalogProducts().getProducts()) {
            // Only the first reference of each product is printed.
            System.out.println("Product " + p.getSku() + " " + p.getProductName() + " price " + p.getPrice()
                    + (p.getFixedFee() ? " (fixed fee)" : "") + " reference " + p.getReferencesProductsList().get(0).getRegex());
        }
        printBalance(port.fetchBalance());
        // The usage line orders the arguments sku, reference, amount. The call takes them as
        // amount (parsed as a Double), reference, sku, plus a fixed label.
        TransactionResponseDto sale = port.sell(Double.valueOf(args[3]), args[2], args[1], "example");
        // An error ends the run here, so neither the status check nor the second balance happens.
        if (sale.getErrorResponseTO() != null) {
            System.out.println("Error " + sale.getErrorResponseTO().getErrorCode() + ": " + sale.getErrorResponseTO().getErrorDesc());
            return;
        }
        System.out.println("Sale " + sale.getTransactionId() + " " + sale.getStatusTransaction());
        TransactionResponseTO status = port.checkStatus(sale.getTransactionId(), 0);
        System.out.println("Status of " + status.getTransactionId() + ": " + status.getStatusTransaction());
        printBalance(port.fetchBalance());
    }

    private static void printBalance(ResponseBalanceTO r) {
        // A missing balance is reported instead of being dereferenced.
        if (r.getBalanceTO() == null) {
            System.out.println("Balance not available");
            return;
        }
        System.out.println("Balance of account " + r.getBalanceTO().getAccountId() + ": " + r.getBalanceTO().getBalance());
    }
}
