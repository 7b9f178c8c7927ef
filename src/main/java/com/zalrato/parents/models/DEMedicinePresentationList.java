/*
 * Holds an ordered list of medicine presentations together with a service response, which starts
 * as a `DEServiceResponse(true)` and can be replaced at any time. `load` rebuilds the list from a
 * JSON array by having a fresh item read each array element. `save` writes the items back into an
 * array in the same order. `findByID` does a linear search over the current list.
 */
package com.zalrato.parents.models;

import com.zalrato.common.services.DEServiceResponse;

import java.util.ArrayList;

import org.json.JSONArray;

public final class DEMedicinePresentationList {

    // Private data members
    private ArrayList<DEMedicinePresentation> medicinePresentationList;
    private DEServiceResponse serviceResponse;

    // Constructor
    public DEMedicinePresentationList () {
        this.medicinePresentationList = new ArrayList<>();
        // The list starts empty, so `findByID` returns null and `save` returns an empty array
        // until items are added or loaded.
        this.serviceResponse = new DEServiceResponse(true);
    }

    // Getters and setters
    public final DEServiceResponse getServiceResponse() {
        return serviceResponse;
    }

    public final void setServiceResponse(DEServiceResponse serviceResponse) {
        this.serviceResponse = serviceResponse;
    }

    public final ArrayList<DEMedicinePresentation> getList() {
        return medicinePresentationList;
    }

    public final void setList(ArrayList<DEMedicinePresentation> medicinePresentationList) {
        // The reference itself is stored, so later `add`, `load` and `save` calls act on the
        // caller's list object.
        this.medicinePresentationList = medicinePresentationList;
    }

    // Public methods

    // Internal items control
    public final void add(DEMedicinePresentation medicinePresentationItem) {
        this.getList().add(medicinePresentationItem);
    }

    // Find item by ID
    public DEMedicinePresentation findByID(Integer IDMedicinePresentation) {
        // Search internal list for exact ID
        for (DEMedicinePresentation medicinePresentation : this.getList()) {
            // The first matching item in list order is returned, so any later item with the same
            // ID is never found by this method.
            if (medicinePresentation.getId().equals(IDMedicinePresentation)) {
                // Found. Return data
                return medicinePresentation;
            }
        }
        // Not found
        return null;
    }

    // Data loading
    public final void load(JSONArray medicinePresentationData) throws Exception {
        // Clear list
        this.getList().clear();

        // Fill
        for (int i = 0; i < medicinePresentationData.length(); i++) {
            // A new item is made for each element; if an element fails to load, the exception
            // propagates and the list keeps only the items added before it, e.g. a three-element
            // array failing at index 1 leaves one item.
            DEMedicinePresentation newItem = new DEMedicinePresentation();
            newItem.load(medicinePresentationData.getJSONObject(i));
            this.add(newItem);
        }
    }

    // Data saving
    public final JSONArray save() throws Exception {
        // Create JSON array
        JSONArray resultArray = new JSONArray();

        // For each item, save
        for (DEMedicinePresentation medicinePresentation : this.getList()) {
            // Items are written in list order, so loading this array again rebuilds the same
            // sequence.
            resultArray.put(medicinePresentation.save());
        }

        // Return result
        return resultArray;
    }
}
