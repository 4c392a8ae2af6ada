/*
 * Builds a settings tree for a graphic whose definition is the graphic's own def. Its children are
 * one RegionTree per static region whose definition has a descendant with the requested
 * visibility, and a null visibility admits all of them. update rebuilds the children by clearing
 * them and adding them again.
 */
package com.torvevia.visualization.graphic;

/**
 * A SettingsTree to show how these GraphicDef in a hierarchical structure;
 */
public class GraphicLayerBaseTree extends SettingsTree
{

	GraphicLayerBaseTree(Graphic graphic, GraphicLayerBaseTree parent, PropertyDefVisibilityType visibility)
	{
		super((GraphicDefNode) graphic.getDef(), parent, null, visibility);
		this.graphic_ = graphic;
		// Children are filled in the constructor, so the tree is complete as soon as it is
		// created.
		updateChilds();
	}

	private void addChild(Graphic graphic, IRegion region, PropertyDefVisibilityType visibility)
	{

		if (region.getRegionDef().containsChildWithVisibility(visibility))
		{
			RegionTree childTree = new RegionTree((Region) region, this, visibility);
			getChildVector().add(childTree);
		}
	}

	public void update()
	{
		cleanChilds();
		updateChilds();
	}

	private void updateChilds()
	{
		RegionDef[] regChilds = null;
		RegionDef regDef;
		IRegion reg;

		// Only a GRAPHIC definition gets region children, and region definitions that are not
		// STATIC are skipped.
		if (getDefinition().getNodeType() == IGraphicDefNode.GraphicDefNodeType.GRAPHIC)
		{
			regChilds = this.graphic_.getPublicGraphicDef().getRegions();
			for (int k = 0; k < regChilds.length; k++)
			{
				regDef = regChilds[k];
				if (regDef.getType() == RegionDefType.STATIC)
				{
					reg = this.graphic_.getStaticRegion(regDef);

					addChild(this.graphic_, reg, getVisibility());
				}
			}
		}
	}

	private Graphic graphic_;

}
