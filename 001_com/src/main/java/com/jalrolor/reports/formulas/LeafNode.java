/*
 * Expression node that never has children. Its formula text exists only for type codes 127 and
 * 128, which print "exit while" and "exit for".
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public class LeafNode extends ExpressionNode {

    LeafNode(ExpressionNode parent, ExpressionNodeType type) {
        super(parent, type);
    }
    
    LeafNode(String formulaForm, ExpressionNodeType type) {
        super(formulaForm, type);
    }
    
    LeafNode(ExpressionNodeType type) {
        super(type);
    }    


    /**
     * Fixed at zero and final, so any code walking children finds none.
     */
    final int size() {
        return 0;
    }

    
    public String toFormulaText(FormulaInfo.Syntax syntax, int depth) {
        switch (this.type.value()) {              
        case 127: return "exit while";
        case 128:    return "exit for";
        // Any other type fails the assertion and yields "?".
        default: CrystalAssert.assertTrue(false);  return "?";
        }
    }

}
