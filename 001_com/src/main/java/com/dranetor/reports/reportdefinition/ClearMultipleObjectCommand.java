/*
 * Clears a list of report objects as one compound command. When performed, it builds one
 * clear-command per object and passes each to addCommand. Heading and analysis objects are moved
 * to the front of the list first.
 */
package com.dranetor.reports.reportdefinition;

import java.util.List;

public class ClearMultipleObjectCommand extends MultipleCommandsReverseUndo {

    List<ReportObject> objects;

    /**
     * @wbp.factory
     */
    public static ReportCommand create(ReportDocument rd, List<ReportObject> objs)
    {
       assert(rd != null);
       assert(objs != null);

       return (ReportCommand)new ClearMultipleObjectCommand(rd, objs);


    }
    /**
     * Constructor.
     *
     * @param rd ReportDocument
     */
    private ClearMultipleObjectCommand(ReportDocument rd, List<ReportObject> objs) {
        super(rd, "ClearMultipleObjectCommand");

        this.objects = objs;

        // headings and analysis objects are moved to the front of the list
        for(int i=1, count = this.objects.size();i<count;i++){
             ReportObject o = this.objects.get(i);
             if (o instanceof FieldHeadingObject || (o instanceof AnalysisObject))
             {
                 this.objects.remove(i);
                 this.objects.add(0,o);

             }
        }
    }


    @Override
    protected void perform(){

        for (int i = 0, count = this.objects.size(); i < count; i++) {
          ReportObject obj = this.objects.get(i);
          // Each object's command is set up and performed, with adjustObjectsAfter true, before
          // the next object is cleared.
          ReportCommand cmd = ClearObjectCommand.create(getDocument(),obj,true);
          cmd.setup();
          cmd.perform();
          addCommand(cmd);
        }

        // Emptying the list, which is the one passed to create, means a repeated perform builds no
        // commands.
        this.objects.clear();


    }

    public boolean isValid() {
        return true;
    }
}
