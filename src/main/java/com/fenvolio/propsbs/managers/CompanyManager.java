/*
 * Loads one company configuration record and writes the settings screen's values back to it. Each
 * constructor finds the record inside AppContext.persistence.execute: by the id of the given or
 * session company, or, with no id, the row with the lowest id. The result is held in company. save
 * checks the name and parses the seven percentage texts before opening the persistence block, so
 * bad input throws before any entity is changed. It then re-finds the row by the held id, copies
 * every argument onto it and keeps that entity as the new company.
 */
package com.fenvolio.propsbs.managers;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Empresa;

/**
 * La configuracion de la empresa: la lee de la base de datos y guarda los
 * cambios de la pantalla de configuracion de la empresa.
 */
public class CompanyManager {

    /**
     * Set by the constructor and never null after it returns; replaced by the saved entity after
     * each save.
     */
    private Empresa company;

    /** La empresa de la sesion (o la primera registrada, si la sesion no tiene). */
    public CompanyManager() throws AppException {
        this(AppContext.current.company);
    }

    /** La empresa dada, leida de nuevo de la base de datos. */
    public CompanyManager(Empresa empresa) throws AppException {
        // A null company, or one not yet saved with an id, falls back to the first registered
        // company below.
        Integer id = empresa != null ? empresa.getId() : null;
        // One-element holder: the lambda can't assign a local, so it hands the found entity back
        // through this array.
        Empresa[] found = new Empresa[1];
        AppContext.persistence.execute(em -> {
            if (id != null) {
                found[0] = em.find(Empresa.class, id);
            } else {
                // Ordered by id with at most one result, so the fallback is always the lowest-id
                // company.
                List<Empresa> all = em.createQuery("SELECT e FROM Empresa e ORDER BY e.id", Empresa.class)
                        .setMaxResults(1).getResultList();
                found[0] = all.isEmpty() ? null : all.get(0);
            }
        });
        // Covers both an unknown id and an empty table, so a constructed manager always has a
        // company.
        if (found[0] == null) {
            throw new AppException("company not found");
        }
        company = found[0];
    }

    public Empresa getCompany() {
        return company;
    }

    /** Guarda la configuracion de la empresa; los cargos y enganches llegan como texto (porcentajes). */
    public void save(String name, String representative, String salePrint, String separatePrint, Integer transferCopies,
            Integer priceDecimals, String iWillPay, String priceType, boolean generateDeliveryOrder,
            boolean generateFinancingPlan, boolean printFinancingPlan, boolean printIWillPay,
            Integer creditToleranceDays, Integer returnValidityDays, Integer cancellationValidityDays,
            Integer separateValidityDays, String creditHitch, String separateHitch, String garmentTakeOff,
            String interestOnArrears, String expiredDocumentCharge, String separateCancellationCharge,
            String saleCancellationCharge, boolean automaticBackup, String backupPath, boolean selectCategory,
            boolean mandatorySeparateHitch, Integer alertDays, Integer routeTransferCopies, Date contractDate,
            String contractNumber, Integer refrendo, boolean modifyFolio, boolean modifyDate,
            boolean cancelByUser, boolean generateCommand, String assistance, String orderPrint,
            boolean capitalLetters, Integer quantityDecimals, String quotPrint, Integer backupsNumber)
            throws AppException {
        // Only the name is required; a blank name is rejected before any charge text is parsed.
        if (name == null || name.isBlank()) {
            throw new AppException("need fill required fields");
        }
        // Parsed outside the persistence block so an invalid number aborts the save before the
        // entity is touched; the array order must match the setters that read charges[0] through
        // charges[6].
        BigDecimal[] charges = { percent(creditHitch), percent(separateHitch), percent(garmentTakeOff),
                percent(interestOnArrears), percent(expiredDocumentCharge), percent(separateCancellationCharge),
                percent(saleCancellationCharge) };
        // The row is fetched again by id inside the block, so the changes go onto the entity that
        // block manages rather than onto the held copy.
        Integer id = company.getId();
        Empresa[] saved = new Empresa[1];
        AppContext.persistence.execute(em -> {
            Empresa e = em.find(Empresa.class, id);
            // Only the name is trimmed; every other text is stored exactly as received.
            e.setName(name.trim());
            e.setRepresentative(representative);
            e.setSalePrint(salePrint);
            e.setSeparatePrint(separatePrint);
            e.setTransferCopies(transferCopies);
            e.setPriceDecimals(priceDecimals);
            e.setIWillPay(iWillPay);
            e.setPriceType(priceType);
            e.setGenerateDeliveryOrder(generateDeliveryOrder);
            e.setGenerateFinancingPlan(generateFinancingPlan);
            e.setPrintFinancingPlan(printFinancingPlan);
            e.setPrintIWillPay(printIWillPay);
            e.setCreditToleranceDays(creditToleranceDays);
            e.setReturnValidityDays(returnValidityDays);
            e.setCancellationValidityDays(cancellationValidityDays);
            e.setSeparateValidityDays(separateValidityDays);
            e.setCreditHitch(charges[0]);
            e.setSeparateHitch(charges[1]);
            e.setGarmentTakeOff(charges[2]);
            e.setInterestOnArrears(charges[3]);
            e.setExpiredDocumentCharge(charges[4]);
            e.setSeparateCancellationCharge(charges[5]);
            e.setSaleCancellationCharge(charges[6]);
            e.setAutomaticBackup(automaticBackup);
            e.setBackupPath(backupPath);
            e.setSelectCategory(selectCategory);
            e.setMandatorySeparateHitch(mandatorySeparateHitch);
            e.setAlertDays(alertDays);
            e.setRouteTransferCopies(routeTransferCopies);
            e.setContractDate(contractDate);
            e.setContractNumber(contractNumber);
            e.setRefrendo(refrendo);
            e.setModifyFolio(modifyFolio);
            e.setModifyDate(modifyDate);
            e.setCancelByUser(cancelByUser);
            e.setGenerateCommand(generateCommand);
            e.setAssistance(assistance);
            e.setOrderPrint(orderPrint);
            e.setCapitalLetters(capitalLetters);
            e.setQuantityDecimals(quantityDecimals);
            e.setQuotPrint(quotPrint);
            e.setBackupsNumber(backupsNumber);
            saved[0] = e;
        });
        // Later getCompany calls return the entity the block just updated.
        company = saved[0];
    }

    /** Un porcentaje capturado como texto ("12.5", "12.5%"); vacio es cero. */
    private static BigDecimal percent(String text) throws AppException {
        // Thousands commas and the percent sign are dropped first, so "1,250.5%" becomes "1250.5";
        // null or blank input gives zero.
        String clean = text == null ? "" : text.replace(",", "").replace("%", "").trim();
        if (clean.isEmpty()) {
            return BigDecimal.ZERO;
        }
        // Accepts forms such as "12", "12.", ".5" and "-3.5"; rejects exponents and text such as
        // "1.2.3" or "abc".
        if (!clean.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)")) { // as NumericField: no exponent ("1e3")
            throw new AppException("invalid number");
        }
        try {
            return new BigDecimal(clean);
        } catch (NumberFormatException ex) {
            throw new AppException("invalid number", ex);
        }
    }
}
