package kd.taxc.tctb.business.provision;

/**
 * 税金计提单消息
 */
public class TaxprovisionTaxesBusiness {
    public static void sendMessage(Object[] ids, String operateKey) {
        throw new UnsupportedOperationException("not yet");
    }
}
