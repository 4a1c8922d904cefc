/*
 * A deprecated class with no members, so it registers no screens.
 */
package net.mcreator.lostsagaitem.init;

@Deprecated
public class GearTicketChoiceScreens {

}
