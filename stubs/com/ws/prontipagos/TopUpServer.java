package com.ws.prontipagos;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;

/**
 * Stand-in for the Prontipagos phone top-up web service (ProntipagosTopUpServiceEndPoint): one account with a
 * balance and the catalogue it is started with, published on localhost. Start:
 * {@code java -cp "target/bspos.jar:target/lib/*" com.ws.prontipagos.TopUpServer <port> <balance> "<sku>;<name>;<price>;<fixed fee true|false>;<reference pattern>" ...};
 * its WSDL is {@code http://localhost:<port>/topup?wsdl}.
 */
@WebService(endpointInterface = "com.ws.prontipagos.ProntipagosTopUpServiceEndPoint", targetNamespace = "http://prontipagos.ws.com",
        serviceName = "ProntipagosTopUpServiceEndPoint", portName = "ProntipagosTopUpServiceEndPointPort")
public class TopUpServer implements ProntipagosTopUpServiceEndPoint {

    /** A sale kept by the service. */
    record Sale(String sku, String reference, BigDecimal amount, String clientReference) {}

    BigDecimal balance;
    final List<ProductWsTO> catalog = new ArrayList<>();
    final Map<String, Sale> sales = new LinkedHashMap<>();

    /** Products as {@code sku;name;price;fixedFee;referencePattern}. */
    public TopUpServer(BigDecimal balance, String... products) {
        this.balance = balance;
        for (String line : products) {
            String[] f = line.split(";", 5);
            ProductWsTO p = new ProductWsTO();
            p.setSku(f[0]);
            p.setProductName(f[1]);
            p.setDescription(f[1]);
            p.setPrice(new BigDecimal(f[2]));
            p.setFixedFee(Boolean.parseBoolean(f[3]));
            ReferencesProductsTO rule = new ReferencesProductsTO();
            rule.setReference("reference");
            rule.setRegex(f[4]);
            p.getReferencesProductsList().add(rule);
            catalog.add(p);
        }
    }

    /** Publishes the service at http://localhost:port/topup. */
    public Endpoint publish(int port) {
        return Endpoint.publish("http://localhost:" + port + "/topup", this);
    }

    public static void main(String[] args) {
        String[] products = java.util.Arrays.copyOfRange(args, 2, args.length);
        new TopUpServer(new BigDecimal(args[1]), products).publish(Integer.parseInt(args[0]));
        System.out.println("Top-up service: http://localhost:" + args[0] + "/topup?wsdl");
    }

    @Override
    public synchronized TransactionResponseDto sell(Double amount, String reference, String sku, String clientReference) {
        TransactionResponseDto r = new TransactionResponseDto();
        ProductWsTO p = catalog.stream().filter(c -> c.getSku().equals(sku)).findFirst().orElse(null);
        BigDecimal charge = p == null || !p.getFixedFee() ? BigDecimal.valueOf(amount) : p.getPrice();
        if (p == null) {
            r.setErrorResponseTO(error("1", "Unknown product " + sku));
        } else if (p.getReferencesProductsList().stream().anyMatch(rule -> !reference.matches(rule.getRegex()))) {
            r.setErrorResponseTO(error("2", "Invalid reference " + reference));
        } else if (charge.compareTo(balance) > 0) {
            r.setErrorResponseTO(error("3", "Insufficient balance"));
        } else {
            String id = String.valueOf(sales.size() + 1);
            sales.put(id, new Sale(sku, reference, charge, clientReference));
            balance = balance.subtract(charge);
            r.setTransactionId(id);
            r.setStatusTransaction("SUCCESS");
        }
        return r;
    }

    @Override
    public synchronized ResponseCatalogProductTO fetchCatalogProducts() {
        ResponseCatalogProductTO r = new ResponseCatalogProductTO();
        r.getProducts().addAll(catalog);
        return r;
    }

    @Override
    public synchronized TransactionResponseTO checkStatus(String transactionId, int clientReference) {
        TransactionResponseTO r = new TransactionResponseTO();
        if (sales.containsKey(transactionId)) {
            r.setTransactionId(transactionId);
            r.setStatusTransaction("SUCCESS");
        } else {
            r.setErrorResponseTO(error("4", "Unknown transaction " + transactionId));
        }
        return r;
    }

    @Override
    public synchronized ResponseBalanceTO fetchBalance() {
        BalanceTO b = new BalanceTO();
        b.setAccountId(1L);
        b.setBalance(balance);
        ResponseBalanceTO r = new ResponseBalanceTO();
        r.setBalanceTO(b);
        return r;
    }

    private static ErrorResponseTO error(String code, String description) {
        ErrorResponseTO e = new ErrorResponseTO();
        e.setErrorCode(code);
        e.setErrorDesc(description);
        return e;
    }
}
