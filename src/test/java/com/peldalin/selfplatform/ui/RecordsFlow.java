package com.peldalin.selfplatform.ui;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.db.gen.T_Phr_CardBindRec;
import com.peldalin.selfplatform.module.net.connector.RequestCallback;
import com.peldalin.selfplatform.module.net.connector.RequestError;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.module.net.response.G1214;
import com.peldalin.selfplatform.module.net.response.G1417;
import com.peldalin.stubs.gateway.GatewayServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Shared steps of the records and queue tests: the seed user with the seed hospital parameters, a registration today, a card bound. */
final class RecordsFlow {

    private RecordsFlow() {
    }

    /** The seed user logged in (FamilyFlow.login), the hospital parameters as 1014 gives them, no patient cached. */
    static void login() throws Exception {
        FamilyFlow.login(false);
        for (Map.Entry<String, JsonElement> e : GatewayServer.snapshot().getAsJsonObject("HospitalParams").entrySet()) {
            GlobalSettings.INSTANCE.getHospitalParams().put(e.getKey(), e.getValue().getAsString());
        }
        GlobalSettings.INSTANCE.setCurPatientInfo(null);
    }

    /** Registers the member's card for today (1217 sources of the category, 1214 paid by card) with the doctor; returns the RegID. */
    static String registerToday(T_Phr_BaseInfo member, int typeId, String deptId, String doctId) throws Exception {
        ExT_Phr_CardBindRec card = ApiCodeTemplate.getBindedCard(member).get(0);
        final List<G1417> doctors = new ArrayList<G1417>();
        final boolean[] done = new boolean[1];
        ApiCodeTemplate.loadRegistDoctorsAsync("RecordsFlow", null, typeId, deptId, new RequestCallback<List<G1417>>() {
            @Override
            public void onRequestSuccess(List<G1417> result) {
                doctors.addAll(result);
                done[0] = true;
            }

            @Override
            public void onRequestError(RequestError error) {
                throw new AssertionError("1217 failed: " + error.getException());
            }
        });
        StartFlow.waitUntil(() -> done[0]);
        G1417 doctor = null;
        for (G1417 d : doctors) {
            if (doctId.equals(d.getDoctID()) && d.getHaveCount() > 0) {
                doctor = d;
                break;
            }
        }
        final G1214[] reply = new G1214[1];
        ApiCodeTemplate.doRegistAsync(null, "RecordsFlow", null, card, String.valueOf(typeId), null, doctor.getRegSourceID(),
                doctor, null, null, new RequestCallback<G1214>() {
                    @Override
                    public void onRequestSuccess(G1214 result) {
                        reply[0] = result;
                    }

                    @Override
                    public void onRequestError(RequestError error) {
                        throw new AssertionError("1214 failed: " + error.getException());
                    }
                });
        StartFlow.waitUntil(() -> reply[0] != null);
        List<JsonObject> regs = FamilyFlow.rows("Registrations", "PatientID", card.getPatientID());
        return regs.get(regs.size() - 1).get("RegID").getAsString();
    }

    /** Binds the card to the member on the server (5311), as the bind screen does. */
    static void bindCard(T_Phr_BaseInfo member, String cardNo) throws Exception {
        T_Phr_CardBindRec card = new T_Phr_CardBindRec();
        card.setCardNo(cardNo);
        card.setCardType(1);
        final boolean[] done = new boolean[1];
        ApiCodeTemplate.bindCardAsync(null, "RecordsFlow", null, member, card, new RequestCallback<List<ExT_Phr_CardBindRec>>() {
            @Override
            public void onRequestSuccess(List<ExT_Phr_CardBindRec> result) {
                done[0] = true;
            }

            @Override
            public void onRequestError(RequestError error) {
                throw new AssertionError("5311 failed: " + error.getException());
            }
        });
        StartFlow.waitUntil(() -> done[0]);
    }
}
