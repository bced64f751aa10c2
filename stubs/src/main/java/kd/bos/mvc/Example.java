// Stand-in for the host platform: plays the host once, end to end: generates tax calendar rows from two rules through the list and its modal.
package kd.bos.mvc;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class Example {
    private static DynamicObject row(String entity, Object... pairs) {
        DynamicObject row = new DynamicObject(entity);
        for (int i = 0; i < pairs.length; i += 2) {
            row.set((String) pairs[i], pairs[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row;
    }

    public static void main(String[] args) {
        DynamicObject month = row("tctb_taxyear", "number", "month", "name", "月");
        DynamicObject season = row("tctb_taxyear", "number", "season", "name", "季");
        row("tctb_taxcalendar_rule", "number", "VAT-M", "taxcycle", "month", "sbjzrnssdlx", "afterendday", "sbjzrt", 15,
                "jkjzrnssdlx", "afterendday", "jkjzrt", 15);
        row("tctb_taxcalendar_rule", "number", "CIT-S", "taxcycle", "season", "sbjzrnssdlx", "endday", "jkjzrnssdlx", "endday");

        ListView list = ListView.open("tctb_taxcalendar_list", Collections.emptyMap());
        list.invokeOperation("generate");
        FormView modal = list.lastChild();
        modal.edit("taxyear", Arrays.asList(month, season));
        modal.edit("yearstart", new Date());
        modal.edit("yearend", new Date());
        modal.click("btnok");

        System.out.println("Notifications: " + list.getMessages());
        System.out.println("Calendar rows of this year:");
        list.getShownRows().forEach(System.out::println);
    }
}
