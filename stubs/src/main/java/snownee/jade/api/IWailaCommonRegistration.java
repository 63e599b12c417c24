// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package snownee.jade.api;

/** Server-side registration (nothing the mod registers there). */
public interface IWailaCommonRegistration {
}
