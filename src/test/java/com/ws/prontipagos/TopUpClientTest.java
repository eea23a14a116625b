/*
 * Each test publishes a fresh TopUpServer over JAX-WS on an unused localhost port and stops it
 * afterwards, so every test starts from a balance of 100, no sales, and the two products given to
 * its constructor. The tests call the generated client port over HTTP, then check both the reply
 * objects and the server's public sales map and balance fields.
 */
package com.ws.prontipagos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.net.ServerSocket;
import java.net.URL;

import javax.xml.ws.Endpoint;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The top-up client's operations against the stand-in service on a free localhost port. */
class TopUpClientTest {

    private TopUpServer service;
    private Endpoint endpoint;
    private ProntipagosTopUpServiceEndPoint port;

    @BeforeEach
    void start() throws Exception {
        int free;
        // Binding to port 0 makes the system pick an unused port; the socket is closed before the
        // server is published on that port.
        try (ServerSocket s = new ServerSocket(0)) {
            free = s.getLocalPort();
        }
        // Each product string reads sku;name;price;fixedFee;reference regex in that order, as
        // theCatalogueListsTheProducts checks for the first one.
        service = new TopUpServer(new BigDecimal("100"), "TEL50;Telcel 50;50;true;\\d{10}", "TAE;Tiempo aire;0;false;\\d{10}");
        endpoint = service.publish(free);
        port = new ProntipagosTopUpServiceEndPoint_Service(new URL("http://localhost:" + free + "/topup?wsdl"))
                .getProntipagosTopUpServiceEndPointPort();
    }

    @AfterEach
    void stop() {
        // Stopping the endpoint after each test frees the port, and the next test builds a new
        // server.
        endpoint.stop();
    }

    @Test
    void aSaleIsKeptAndLowersTheBalance() {
        // The sale of 50 is stored under the returned transaction id and lowers the starting
        // balance from 100 to 50.
        TransactionResponseDto sale = port.sell(50.0, "5512345678", "TEL50", "ticket-7");
        assertNull(sale.getErrorResponseTO());
        assertEquals("SUCCESS", sale.getStatusTransaction());
        assertEquals(new TopUpServer.Sale("TEL50", "5512345678", new BigDecimal("50"), "ticket-7"),
                service.sales.get(sale.getTransactionId()));
        assertEquals(new BigDecimal("50"), service.balance);
    }

    @Test
    void theCatalogueListsTheProducts() {
        ResponseCatalogProductTO catalog = port.fetchCatalogProducts();
        assertEquals(2, catalog.getProducts().size());
        ProductWsTO p = catalog.getProducts().get(0);
        assertEquals("TEL50 Telcel 50 50 true \\d{10}", p.getSku() + " " + p.getProductName() + " " + p.getPrice() + " "
                + p.getFixedFee() + " " + p.getReferencesProductsList().get(0).getRegex());
        // The second product was built with "false" in its fixed-fee field.
        assertEquals(false, catalog.getProducts().get(1).getFixedFee());
    }

    @Test
    void theStatusOfASale() {
        String id = port.sell(20.0, "5512345678", "TAE", "ticket-8").getTransactionId();
        TransactionResponseTO status = port.checkStatus(id, 8);
        assertEquals(id, status.getTransactionId());
        assertEquals("SUCCESS", status.getStatusTransaction());
    }

    @Test
    void theBalance() {
        // The balance is set on the server directly, so the reply must carry this exact value,
        // scale included.
        service.balance = new BigDecimal("75.50");
        BalanceTO balance = port.fetchBalance().getBalanceTO();
        assertEquals(new BigDecimal("75.50"), balance.getBalance());
        assertEquals(1L, balance.getAccountId());
    }

    @Test
    void refusedSalesAndAnUnknownTransaction() {
        // The unknown sku NOPE gives code 1.
        assertEquals("1", port.sell(50.0, "5512345678", "NOPE", "c").getErrorResponseTO().getErrorCode());
        // "55123" has five digits and fails the \d{10} reference pattern, giving code 2.
        assertEquals("2", port.sell(50.0, "55123", "TEL50", "c").getErrorResponseTO().getErrorCode());
        // 100.01 is one cent above the balance of 100, giving code 3.
        assertEquals("3", port.sell(100.01, "5512345678", "TAE", "c").getErrorResponseTO().getErrorCode());
        // None of the three refused sales is stored, and the balance stays at 100.
        assertTrue(service.sales.isEmpty());
        assertEquals(new BigDecimal("100"), service.balance);
        // No sale was ever made under "99", so its status gives code 4.
        assertEquals("4", port.checkStatus("99", 0).getErrorResponseTO().getErrorCode());
    }
}
