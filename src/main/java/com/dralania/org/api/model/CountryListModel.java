/*
 * Reply model for a country list grouped by initial letter. Result holds one list of CountryModel
 * per letter A to Z, read through matching getters. A caller building an alphabetical index walks
 * getA through getZ in turn and skips any letter that returns null.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

import java.util.List;

public class CountryListModel extends BaseResultModel {
    /**
     * Unlike the sibling models, data is private and has a setter. A Result can therefore be put
     * in by code as well as by parsing, and it is read only through getResult.
     */
    private Result data;

    @Override
    public CountryListModel.Result getResult() {
        return data;
    }


    public void setResult(CountryListModel.Result data) {
        this.data = data;
    }

    public static class Result {
        /**
         * Each letter field holds the countries filed under that initial. It stays null when the
         * reply has no entry for that letter, so it is null rather than empty.
         */
        private List<CountryModel> A;
        private List<CountryModel> B;
        private List<CountryModel> C;
        private List<CountryModel> D;
        private List<CountryModel> E;
        private List<CountryModel> F;
        private List<CountryModel> G;
        private List<CountryModel> H;
        private List<CountryModel> I;
        private List<CountryModel> J;
        private List<CountryModel> K;
        private List<CountryModel> L;
        private List<CountryModel> M;
        private List<CountryModel> N;
        private List<CountryModel> O;
        private List<CountryModel> P;
        private List<CountryModel> Q;
        private List<CountryModel> R;
        private List<CountryModel> S;
        private List<CountryModel> T;
        private List<CountryModel> U;
        private List<CountryModel> V;
        private List<CountryModel> W;
        private List<CountryModel> X;
        private List<CountryModel> Y;
        private List<CountryModel> Z;

        /**
         * Each getter returns the stored list itself, not a copy. Changes a caller makes to it
         * show up in this Result.
         */
        public List<CountryModel> getA() {
            return A;
        }

        public List<CountryModel> getB() {
            return B;
        }

        public List<CountryModel> getC() {
            return C;
        }

        public List<CountryModel> getD() {
            return D;
        }

        public List<CountryModel> getE() {
            return E;
        }

        public List<CountryModel> getF() {
            return F;
        }

        public List<CountryModel> getG() {
            return G;
        }

        public List<CountryModel> getH() {
            return H;
        }

        public List<CountryModel> getI() {
            return I;
        }

        public List<CountryModel> getJ() {
            return J;
        }

        public List<CountryModel> getK() {
            return K;
        }

        public List<CountryModel> getL() {
            return L;
        }

        public List<CountryModel> getM() {
            return M;
        }

        public List<CountryModel> getN() {
            return N;
        }

        public List<CountryModel> getO() {
            return O;
        }

        public List<CountryModel> getP() {
            return P;
        }

        public List<CountryModel> getQ() {
            return Q;
        }

        public List<CountryModel> getR() {
            return R;
        }

        public List<CountryModel> getS() {
            return S;
        }

        public List<CountryModel> getT() {
            return T;
        }

        public List<CountryModel> getU() {
            return U;
        }

        public List<CountryModel> getV() {
            return V;
        }

        public List<CountryModel> getW() {
            return W;
        }

        public List<CountryModel> getX() {
            return X;
        }

        public List<CountryModel> getY() {
            return Y;
        }

        public List<CountryModel> getZ() {
            return Z;
        }
    }
}
