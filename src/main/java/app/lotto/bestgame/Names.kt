/*
 * Holds a fixed, ordered list of lowercase first names as plain strings.
 */
package app.lotto.bestgame

/**
 * Being an object, the list is built once on first access and shared by every caller.
 */
object Names {
    /**
     * The list has repeats. "alice", "harvey" and "rene" each appear twice and "violet" three
     * times, so an index picked uniformly favours those names. Treating the list as a set of
     * unique names would shrink it.
     */
    val names: List<String> = listOf("kenzi", "veronica", "erika", "mario", "delores", "dustin", "owen",
            "tiffany", "victoria","sue","maurice","marjorie","caleb","isaac","david","judith","laurie","leona",
            "herminia","luke","madison","bernice","lewis","kent","stacy","clifton","brandie","jane","paul","dean",
            "william","rene","amber","edward","lauren","violet","alice","alexander","brayden","miriam","michael",
            "dora","joseph","kim","jason","harvey","rita","regina","noah","elijah","kevin","savannah","angel","justin",
            "wyatt","darrell","benjamin","matthew","priscilla","jeremy","ivan","beverly","sharlene","katherine",
            "brandon","jamie","carla","cecil","alice","zoey","genesis","harvey","rene","jeremiah","willie","ken","mia",
            "isobel","brandon","patsy","alicia","leo","marion","elaine","julie","margie","ricardo","liam","jacob","wayne",
            "tiffany","taylor","joyce","denise","ramon","cecil","aubrey","darlene","mark","theodore","audrey","francis",
            "melinda","anna","chester","naomi","anthony","harold","linda","rosemary","brennan","andrew","marcia","chester",
            "loretta","ricardo","rodney","jennie","jim","jennie","ann","gabriella","gina","gerald","samantha","christian",
            "stella","tyler","joy","melanie","katrina","pauline","carmen","tara","eva","constance","joseph","mae","phyllis",
            "rosa","harper","taylor","theodore","logan","brian","peter","gina","dylan","lauren","anita","jon","cindy","irma",
            "todd","martha","gerald","terra","ava","vanessa","melissa","abigail","wanda","jeanne","tammy","janet","tracey",
            "terry","cherly","tristan","jeremy","marcia","mattie","barry","violet","ramon","olivia","lillian","violet",
            "gordon","rafael","miriam","peyton","lewis","raul","ellen","nicholas","lawrence","terrance","abigail","brandie",
            "carmen","judd","samantha","alexa","marian","jean","clifford","erica","megan","monica")
}
