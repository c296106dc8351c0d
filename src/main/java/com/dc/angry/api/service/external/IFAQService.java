/*
 * Contract for showing the FAQ from staff-style info; FAQInfo extends IStaffService.StaffInfo and
 * sets staffFlag to "1" by default.
 */
package com.dc.angry.api.service.external;

import com.dc.angry.base.apt.ano.EngineApi;

@EngineApi(nameUsing = "FAQService")
public interface IFAQService {
    void showFAQ(FAQInfo faqInfo);

    class FAQInfo extends IStaffService.StaffInfo {
        public String staffFlag = "1";
    }
}
