// Stand-in for the MaterialTabs listener: told when the user clicks a tab of a MaterialTabHost.
package it.neokree.materialtabs;

public interface MaterialTabListener {

    void onTabSelected(MaterialTab tab);

    void onTabReselected(MaterialTab tab);

    void onTabUnselected(MaterialTab tab);
}
